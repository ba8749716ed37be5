/*
 * Sends a password-change request to the server, either without a login session or over the
 * logged-in channel depending on the request's auth type, and wraps whichever reply comes back. A
 * specific ModifyPasswordRsp is preferred; otherwise a general server response is kept.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ModifyPasswordReq;
import com.torneto.service.net.msg.server.ModifyPasswordRsp;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyPasswordParam;
import com.torneto.service.service.result.ModifyPasswordResult;

public class ModifyPasswordAction extends ServiceAction
{
	@Override
	public ServiceResult doAction()
	{

		ServerClient serverClient = getServerClient();

        ModifyPasswordParam param = (ModifyPasswordParam)getServiceParam();

		ModifyPasswordResult modifyPasswordResult = new ModifyPasswordResult();
		MPlanetMessage rspMessage;
		
		// authType为0时，以未登录方式发送请求
		ModifyPasswordReq req = param.getReq();
		if(req.getAuthType()==0) {
			rspMessage = serverClient.sendRequestUnLogin(param.getReq());
		} else {
			// Any non-zero auth type takes the logged-in path.
			rspMessage = serverClient.sendRequest(param.getReq());
		}

		// The specific response is tested first; null or any other type sets neither field.
		if(rspMessage instanceof ModifyPasswordRsp)
			modifyPasswordResult.setRsp((ModifyPasswordRsp)rspMessage);
		else if(rspMessage instanceof ServerGenRsp)
			modifyPasswordResult.setServerGenRsp((ServerGenRsp)rspMessage);	
		
        
		return modifyPasswordResult;
	}

}
