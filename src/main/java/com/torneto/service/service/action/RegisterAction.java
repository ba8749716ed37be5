/*
 * Sends the phone registration request from the parameter with sendRequestUnLogin. It keeps either
 * the PhoneRegistRsp or, failing that, a general ServerGenRsp on the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.PhoneRegistRsp;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.RegisterParam;
import com.torneto.service.service.result.RegisterResult;

/**
 * 注册
 *
 */

public class RegisterAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		RegisterParam param = (RegisterParam) getServiceParam();

		ServerClient serverClient = getServerClient();
		MPlanetMessage rsp = serverClient.sendRequestUnLogin(param.getPhoneRegisterReq());

		RegisterResult result = new RegisterResult();
		// The specific registration reply is tested first and the branches are exclusive, so at
		// most one field is set. A null reply sets none.
		if (rsp instanceof PhoneRegistRsp) {
			result.setPhoneRegisterRsp((PhoneRegistRsp) rsp);
		} else if (rsp instanceof ServerGenRsp) {
			result.setServerGenRsp((ServerGenRsp) rsp);
		}
		
		return result;
	}

}
