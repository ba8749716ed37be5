/*
 * Sends the caller's video transform request to the terminal and copies the result byte of the
 * terminal's generic reply into the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.TransformVideoParam;
import com.torneto.service.service.result.TransformVideoResult;

public class TransformVideoAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		TransformVideoParam param = (TransformVideoParam) getServiceParam();
		TransformVideoResult result = new TransformVideoResult();

		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// Without a P2PTermGenRsp reply the result keeps its default value.
		if (rsp instanceof P2PTermGenRsp) {
			result.setResult(((P2PTermGenRsp) rsp).getResult());
		}

		return result;
	}

}
