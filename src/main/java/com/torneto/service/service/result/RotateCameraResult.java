/*
 * Once a RotateCameraRsp is set, the result is its code plus 20, so 0 is OK and 1 is PARAM_ERROR.
 * Without it, TermMessageResult supplies the result and description. The raw response also stays
 * readable through getRotateCamRsp.
 */
package com.torneto.service.service.result;

import com.torneto.service.net.msg.term.RotateCameraRsp;
import com.torneto.service.service.TermMessageResult;

public class RotateCameraResult extends TermMessageResult {
	public static final byte OK = 20;
	public static final byte PARAM_ERROR = 21;

	private RotateCameraRsp rotateCamRsp;
	
	public void setRotateCamRsp(RotateCameraRsp rotateCamRsp) {
		this.rotateCamRsp = rotateCamRsp;
	}
	
	public RotateCameraRsp getRotateCamRsp() {
		return rotateCamRsp;
	}
	
	@Override
	public byte getResult() {
		return rotateCamRsp!= null ? (byte)(rotateCamRsp.getResult() + 20) : super.getResult();
	}
	
	@Override
	public String getResultDescription() {
		String des = "undefine";
		switch (getResult()) {
		case OK:
			des = "ok";
			break;
		case PARAM_ERROR:
			des = "param error";
			break;
		default:
			des = super.getResultDescription();
			break;
		}
		return des;
	}
}
