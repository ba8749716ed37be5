/*
 * Cancels a device share over the RAIL HTTP JSON channel. doAction stores the server session in
 * the param, sends its request and parses the body as JSON. When "code" is 0 it marks the
 * ShareDeviceHttpResult OK and also calls the service's afterSucceedBind. Otherwise it copies the
 * unquoted "message" into the result.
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
import com.torneto.service.service.param.CancelShareHttpParam;
import com.torneto.service.service.result.ShareDeviceHttpResult;
import com.torneto.service.util.Logger;

public class CancelShareHttpAction extends ServiceAction {

    @Override
    public ServiceResult doAction() {
        Service service = Service.getInstance();
        ServerClient serverClient = getServerClient();

        CancelShareHttpParam param = (CancelShareHttpParam) getServiceParam();
        // Set before getReq() is read, so the session is in the param when its request is sent.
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
                Logger.verbose("取消分享" + getRsp.getResponseContent());
                // The element's JSON text is compared, so only a numeric 0 matches; a quoted "0"
                // string fails.
                if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                    // 取消分享成功
                    result.setResultCode(result.getRESULT_OK());

                    service.afterSucceedBind();
                } else {
                    // 取消分享失败
                    if (jsonObject.has("message") && (jsonObject.get("message").toString() != null)) {
                        // JSON string quotes are stripped from the message, e.g. "\"not shared\""
                        // becomes not shared.
                        result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
                        Logger.verbose("取消分享失败 " + jsonObject.get("message").toString().replace("\"", ""));
                    }
                }
            } catch (Exception e) {
                // A body that is empty or is not a JSON object ends here, with the stack trace
                // printed and the result returned unchanged.
                e.printStackTrace();
            }
        } else {
            // Reached when there was no request, no reply, or a reply that is not an
            // HttpResponseMessage.
            Logger.verbose("分享设备结果 rsp = null");
        }
        return result;
    }
}
