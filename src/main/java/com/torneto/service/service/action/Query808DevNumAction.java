/*
 * Sends the parameter's 808 device-number query to the server with sendRequestUnLogin. It stores
 * either the specific Query808DevNumRsp or, failing that, a general server reply on the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.Query808DevNumRsp;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.Query808DevNumParam;
import com.torneto.service.service.result.Query808DevNumResult;

/**
 * Query808DevNumAction 查询808DevNum
 */
public class Query808DevNumAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Query808DevNumParam param =(Query808DevNumParam) getServiceParam(); 
	
		Query808DevNumResult result = new Query808DevNumResult();
		MPlanetMessage rsp = getServerClient().sendRequestUnLogin(param.getReq());
		// The specific reply type is tested first and the branches exclude each other, so at most
		// one response is set; a null reply sets neither.
		if(rsp instanceof Query808DevNumRsp){
			Query808DevNumRsp num808Rsp = (Query808DevNumRsp)rsp;
			result.setQuery808DevNumRsp(num808Rsp);
		}else if(rsp instanceof ServerGenRsp){
			result.setServerGenRsp((ServerGenRsp)rsp);
		}
		return result;
	}

}
