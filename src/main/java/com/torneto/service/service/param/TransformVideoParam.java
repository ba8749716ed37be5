/*
 * Holds one TransformVideoReq created up front; setTransStatus writes the status byte into it, and
 * getReq returns that same request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.TransformVideoReq;
import com.torneto.service.service.ServiceParam;

public class TransformVideoParam extends ServiceParam {
	
	private TransformVideoReq req;
	
	public TransformVideoParam() {
		req = new TransformVideoReq();
	}
	
	public TransformVideoReq getReq() {
		return req;
	}
	
	public void setTransStatus(byte transStatus) {
		req.setTransStatus(transStatus);
	}
	
}
