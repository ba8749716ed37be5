/*
 * Unbinds a terminal over HTTP: it stamps the current server session onto the parameter, posts the
 * request as JSON to the configured rail URL, parses the reply into UnBindTermData, then calls the
 * service's afterSucceedDelete for a reset or afterSucceedBind otherwise.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.UnBindTermData;
import com.torneto.service.service.param.UnBindTermParam;
import com.torneto.service.service.result.UnBindTermHttpResult;
import com.torneto.service.util.Logger;

public class UnBindTermAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();

		ServerClient serverClient = getServerClient();
		UnBindTermParam param = (UnBindTermParam) getServiceParam();

		// The session id is set on the parameter before the request is taken from it.
		param.setSession(serverClient.getSessionID());
		MPlanetMessage rsp = null;

		UnBindTermHttpResult result = new UnBindTermHttpResult();
		// With no request nothing is sent, rsp stays null and the result receives no data.
		if (param.getReq() != null) {
			rsp = serverClient.sendRailHttpMessage4json(Service.getInstance().getConfigurationManager().getConfiguartion().getRail_url(), param.getReq());
		}

		if (rsp != null) {

			result.setData(rsp, UnBindTermData.class);
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
			// Any non-null reply triggers the follow-up callback; the reply's contents are not
			// inspected first.
			if (param.isReset()) {
				service.afterSucceedDelete();
			} else {
				service.afterSucceedBind();
			}
			Logger.verbose("解绑" + getRsp.getResponseContent());
		} else {
			Logger.verbose("解绑rsp == null");
		}
		return result;
	}

}
