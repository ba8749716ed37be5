/*
 * Carries the phone's list of feature elements to the terminal, and FeatureSyncRsp returns the
 * terminal's list; the setter keeps the given list object itself.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.ElementTypeAnnotation;
import com.torneto.service.service.compatibility.FeatureElement;

import java.util.List;

/**
 * 手机发送请求特征同步至终端，
 * 该请求消息对应的终端响应消息为FeatureSyncRsp
 *
 */
public class FeatureSyncReq extends P2PRequestMessage {
	/**
	 * The annotation names FeatureElement as the element class, because the generic type argument
	 * is erased at runtime.
	 */
	@ElementTypeAnnotation(type = FeatureElement.class)
	private List<FeatureElement> phoneFeatureList;

	public void setPhoneFeatureList(List<FeatureElement> phoneFeatureList) {
		this.phoneFeatureList = phoneFeatureList;
	}

	public List<FeatureElement> getPhoneFeatureList() {
		return phoneFeatureList;
	}
	
}
