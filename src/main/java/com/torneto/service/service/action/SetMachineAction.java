package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.SetMachineData;
import com.torneto.service.service.param.SetMachineParam;
import com.torneto.service.service.result.SetMachineHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;

/**
 * Binds a device over the rail channel; on success it returns any SetMachineData and runs the
 * post-bind hook.
 */
public class SetMachineAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		ServerClient serverClient = getServerClient();
		SetMachineParam param = (SetMachineParam) getServiceParam();
		param.setSession(serverClient.getSessionID());

		MPlanetMessage rsp = null;
		SetMachineHttpResult result = new SetMachineHttpResult();
		if (param.getReq() != null) {
			rsp = serverClient.sendRailHttpMessage4json("",
					param.getReq());
			// 通过 HTTP 方式获取 Server 响应
		}

		if (rsp != null && rsp instanceof HttpResponseMessage) {
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(
						getRsp.getResponseContent(), JsonObject.class);

				Logger.verbose(" 添加设备 "
						+ getRsp.getResponseContent().toString());
				if (jsonObject.has("code")
						&& jsonObject.get("code").toString().equals("0")) {
					result.setResultCode(result.getRESULT_OK());

					// The data block is optional; without it the result is OK but holds no
					// SetMachineData.
					if (jsonObject.has("data")) {
						Type type = new TypeToken<SetMachineData>() {
						}.getType();
						SetMachineData data = gson.fromJson(
								jsonObject.get("data"), type);
						result.setSetMachineData(data);
					}

					// Runs only on code 0 and after the data parse; if that parse throws, the
					// result stays OK but this hook is skipped.
					service.afterSucceedBind();
				} else if (jsonObject.has("message")
						&& jsonObject.get("message").toString() != null) {
					// On failure the message is passed on with its JSON quotes removed.
					result.setMessage(jsonObject.get("message").toString()
							.replace("\"", ""));
					Logger.verbose(" 添加设备失败 "
							+ jsonObject.get("message").toString()
									.replace("\"", ""));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.verbose(" 添加设备 " + "rsp = null");
		}

		return result;
	}

}
