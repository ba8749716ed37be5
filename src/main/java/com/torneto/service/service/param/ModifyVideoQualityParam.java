/*
 * Wraps a record quality request whose quality byte is written only through setVideoQuality.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.RecordQualityReq;
import com.torneto.service.service.ServiceParam;

public class ModifyVideoQualityParam extends ServiceParam {
	private RecordQualityReq req =
		new RecordQualityReq();

	public RecordQualityReq getReq() {
		return req;
	}
	
	/**
	 * @param quality 0 or 1; other values are ignored
	 */
	public void setVideoQuality(byte quality) {
		// For an ignored value the request keeps whatever quality it held before, or its default
		// if never set.
		switch(quality) {
		case 0:
			req.setQuality((byte)0);
			break;
		case 1:
			req.setQuality((byte)1);
			break;
		}
	}
}
