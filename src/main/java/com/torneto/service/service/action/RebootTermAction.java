/*
 * Sends the terminal reboot request held by the parameter through the Service singleton. It keeps
 * the reply on the result only when the reply is a general P2PTermGenRsp.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.RebootTermParam;
import com.torneto.service.service.result.RebootTermResult;

/**
 * 重新启动终端的处理函数
 */
public class RebootTermAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();

		RebootTermParam param =(RebootTermParam) getServiceParam(); 
	
		RebootTermResult result = new RebootTermResult();
		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// A null or other-typed reply leaves the result's terminal response unset.
		if(rsp instanceof P2PTermGenRsp){
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}

		return result;
	}

}
