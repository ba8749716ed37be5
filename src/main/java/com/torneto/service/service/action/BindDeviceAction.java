/*
 * Binds a device through the RAIL HTTP JSON channel and reports the outcome in a
 * BindDeviceHttpResult. doAction stores the current server session in the param, sends the param's
 * request and parses the reply body as JSON. When "code" is 0 it marks the result OK and runs the
 * service's post-bind step. Otherwise it copies the server's "message" into the result.
 */
package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.BindTermNewParam;
import com.torneto.service.service.result.BindDeviceHttpResult;
import com.torneto.service.util.Logger;

public class BindDeviceAction extends ServiceAction {

    @Override
    public ServiceResult doAction() {
        Service service = Service.getInstance();
        ServerClient serverClient = getServerClient();

        BindTermNewParam param = (BindTermNewParam) getServiceParam();
        // Set before getReq() is read below, so the session is in place when the request is taken
        // from the param and sent.
        param.setSession(serverClient.getSessionID());

        MPlanetMessage rsp = null;
        BindDeviceHttpResult result = new BindDeviceHttpResult();

        // 4 RAIL http
        if (param.getReq() != null) {
            rsp = serverClient.sendRailHttpMessage4json("", param.getReq());
        }

        // get rsp of RAIL http
        if ((null != rsp) && (rsp instanceof HttpResponseMessage)) {
            HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
            try {
                // 转换为 json
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
                Logger.verbose(" 设备结果" + getRsp.getResponseContent());
                // The element's JSON text is compared, so a numeric 0 gives "0" and matches, while
                // a string "0" gives "\"0\"" and does not.
                if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                    // 绑定成功
                    result.setResultCode(result.getRESULT_OK());

                    service.afterSucceedBind();
                } else {
                    // 绑定失败
                    if (jsonObject.has("message") && (jsonObject.get("message").toString() != null)) {
                        // toString of a string element keeps its JSON quotes, so they are
                        // stripped, e.g. "\"expired\"" becomes expired.
                        result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
                        Logger.verbose("绑定设备结果失败 " + jsonObject.get("message").toString().replace("\"", ""));
                    }
                }
            } catch (Exception e) {
                // An empty body parses to null and then throws on has(), and a non-JSON body
                // throws in fromJson; both print here and return the result with whatever code it
                // started with.
                e.printStackTrace();
            }
        } else {
            Logger.verbose("绑定设备结果 rsp = null");
        }
        return result;
    }
}
