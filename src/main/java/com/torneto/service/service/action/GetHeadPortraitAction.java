/*
 * Asks the server for a head portrait over the TCP channel and reports whether it arrived. Success
 * means the reply is a GetHeadPortraitRsp, whose getJpeg value is stored on the result. Anything
 * else, including null, sets querySucceed to false.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.GetHeadPortraitRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.GetHeadPortraitParam;
import com.torneto.service.service.result.GetHeadPortraitResult;

public class GetHeadPortraitAction extends ServiceAction {

	@Override
	public ServiceResult doAction(){
		// The client comes from the Service singleton rather than getServerClient(), and no
		// session ID is copied onto the param, unlike the HTTP actions.
		Service service = Service.getInstance();
		ServerClient sc = service.getServerClient();
		GetHeadPortraitParam param = (GetHeadPortraitParam) getServiceParam();
		
		GetHeadPortraitResult result = new GetHeadPortraitResult();
		
		MPlanetMessage rsp = sc.sendTcpMessage(param.getReq());
		
		if(rsp instanceof GetHeadPortraitRsp){
			GetHeadPortraitRsp getHeadPortraitRsp = (GetHeadPortraitRsp) rsp;
			
			result.setQuerySucceed(true);
			result.setHeadPortrait(getHeadPortraitRsp.getJpeg());

		}else{
			result.setQuerySucceed(false);
		}
		
		return result;
	}
}
