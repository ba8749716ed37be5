/*
 * Carries the terminal's list of feature elements back as the reply to FeatureSyncReq; the field
 * stays null until the setter is called.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.ElementTypeAnnotation;
import com.torneto.service.service.compatibility.FeatureElement;

import java.util.List;

/**
 * 此响应消息是手机发出FeatureSyncReq消息的响应消息。特征同步
 *
 */
public class FeatureSyncRsp extends P2PResponseMessage {
	/**
	 * The element class is given by annotation, because the generic type argument of the List is
	 * erased at runtime.
	 */
	@ElementTypeAnnotation(type = FeatureElement.class)
	private List<FeatureElement> termFeatureList;

	public void setTermFeatureList(List<FeatureElement> termFeatureList) {
		this.termFeatureList = termFeatureList;
	}

	public List<FeatureElement> getTermFeatureList() {
		return termFeatureList;
	}
}
