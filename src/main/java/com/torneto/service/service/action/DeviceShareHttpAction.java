/*
 * Shares a device over the RAIL HTTP JSON channel and reports the outcome in a
 * ShareDeviceHttpResult. doAction puts the server session into the param, sends its request and
 * parses the reply body as JSON. It marks the result OK when "code" is 0; otherwise it keeps the
 * server's "message" with its quotes removed. Unlike the bind and cancel-share actions, success
 * calls nothing further on the service.
 */
package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.DeviceShareHttpParam;
import com.torneto.service.service.result.ShareDeviceHttpResult;
import com.torneto.service.util.Logger;

public class DeviceShareHttpAction extends ServiceAction {
    @Override
    public ServiceResult doAction() {
        ServerClient serverClient = getServerClient();

        DeviceShareHttpParam param = (DeviceShareHttpParam) getServiceParam();
        // Done before getReq() is read, so the session is present when the request is sent.
        param.setSession(serverClient.getSessionID());

        MPlanetMessage rsp = null;
        ShareDeviceHttpResult result = new ShareDeviceHttpResult();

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
                Logger.verbose("分享结果" + getRsp.getResponseContent());
                // Comparing the element's JSON text means only a numeric 0 counts as success, not
                // the string "0".
                if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                    // 分享成功
                    result.setResultCode(result.getRESULT_OK());
                } else {
                    // 分享失败
                    if (jsonObject.has("message") && (jsonObject.get("message").toString() != null)) {
                        // Removes the JSON quotes, e.g. "\"busy\"" becomes busy.
                        result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
                        Logger.verbose("分享失败 " + jsonObject.get("message").toString().replace("\"", ""));
                    }
                }
            } catch (Exception e) {
                // Parse failures, including an empty body that yields a null object, are printed
                // and the result goes back unchanged.
                e.printStackTrace();
            }
        } else {
            Logger.verbose("分享设备结果 rsp = null");
        }
        return result;
    }
}
