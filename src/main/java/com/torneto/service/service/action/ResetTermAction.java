/*
 * Sends the terminal reset request built into the parameter via the Service singleton. A general
 * P2PTermGenRsp reply, when received, is stored on the returned result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ResetTermParam;
import com.torneto.service.service.result.ResetTermResult;

/**
 * 重置终端的处理函数
 */
public class ResetTermAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();

		ResetTermParam param = (ResetTermParam) getServiceParam();

		ResetTermResult result = new ResetTermResult();
		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// Null or any other reply type leaves the result without a terminal response.
		if(rsp instanceof P2PTermGenRsp){
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}

		return result;
	}

}
