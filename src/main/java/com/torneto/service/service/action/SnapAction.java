package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.net.msg.term.SnapVideoReq;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SnapParam;
import com.torneto.service.service.result.SnapPhotoResult;
import com.torneto.service.service.result.SnapResult;
import com.torneto.service.service.result.SnapVideoResult;

/**
 * Takes a snapshot on the terminal, as either video or photo.
 */
public class SnapAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		SnapParam snapParam = (SnapParam) getServiceParam();
		SnapResult snapResult;
		// The result type follows the request type and is fixed before sending, so a video request
		// yields a SnapVideoResult even with no reply.
		if (snapParam.getSnapReq() instanceof SnapVideoReq) {
			snapResult = new SnapVideoResult();
		} else {
			snapResult = new SnapPhotoResult();
		}
		
		MPlanetMessage rsp = service.sendReqToTerminal(snapParam.getSnapReq());
		if (rsp instanceof P2PTermGenRsp) {
			snapResult.setTermGenRsp((P2PTermGenRsp)rsp);
		}
		return snapResult;
	}
}
