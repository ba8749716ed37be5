/*
 * Queries the server for the SIM access code with sendRequestUnLogin, using the request built into
 * the parameter. The result holds the specific QuerySIMAccessCodeRsp when that type comes back, or
 * otherwise a general ServerGenRsp.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.QuerySIMAccessCodeRsp;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.QuerySIMAccessCodeParam;
import com.torneto.service.service.result.QuerySIMAccessCodeResult;

/**
 * QuerySIMAccessCode 向服务器查询SIM卡接入码
 */
public class QuerySIMAccessCodeAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {

		QuerySIMAccessCodeParam param = (QuerySIMAccessCodeParam) getServiceParam();
		//query sim accessCode
		QuerySIMAccessCodeResult result = new QuerySIMAccessCodeResult();
		MPlanetMessage rsp = getServerClient().sendRequestUnLogin(param.getReq());
		// The specific reply is checked before the general one and only one branch runs. A null or
		// unrecognised reply leaves both fields unset.
		if (rsp instanceof QuerySIMAccessCodeRsp) {
			QuerySIMAccessCodeRsp simRsp = (QuerySIMAccessCodeRsp) rsp;
			result.setQuerySIMAccessCodeRsp(simRsp);
		} else if (rsp instanceof ServerGenRsp) {
			result.setServerGenRsp((ServerGenRsp) rsp);
		}
		return result;
	}

}
