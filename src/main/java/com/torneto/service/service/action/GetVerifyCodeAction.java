/*
 * Sends the phone verify-code request from GetVerifyCodeParam through the server client's unlogged
 * send path, and stores whichever of the two known reply types comes back.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.server.PhoneVerifyCodeRsp;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.net.msg.server.ServerResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.GetVerifyCodeParam;
import com.torneto.service.service.result.GetVerifyCodeResult;

public class GetVerifyCodeAction extends ServiceAction {
	public GetVerifyCodeAction() {
	}
	
	@Override
	public ServiceResult doAction() {
		GetVerifyCodeParam param = (GetVerifyCodeParam)getServiceParam();
		ServerClient serverClient = getServerClient();
		ServerResponseMessage rsp = serverClient
				.sendRequestUnLogin(param.getPhoneVerifyCodeReq());
		GetVerifyCodeResult result = new GetVerifyCodeResult();

		// 返回get code结果
		if (rsp instanceof PhoneVerifyCodeRsp) {
			result.setPhoneVerifyCodeRsp((PhoneVerifyCodeRsp)rsp);
			// 返回通用服务器信令结果
		} else if (rsp instanceof ServerGenRsp) {
			result.setServerGenRsp((ServerGenRsp)rsp);
		}
		return result;
	}
}
