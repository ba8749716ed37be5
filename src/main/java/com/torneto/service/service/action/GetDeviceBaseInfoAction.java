/*
 * Sends the device base info request over RAIL HTTP JSON with the current server session and
 * returns a GeneralRailHttpResult. This class hands any non-null reply to the result for
 * conversion without checking a success code. A missing request or a null reply returns the result
 * untouched.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.GetDeviceInfoData;
import com.torneto.service.service.param.GetDeviceBaseInfoParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

/**
 * Fetches device base info over RAIL HTTP. setData() turns the reply into GetDeviceInfoData.
 */
public class GetDeviceBaseInfoAction extends ServiceAction {
    @Override
    public ServiceResult doAction() {
        ServerClient serverClient = getServerClient();

        GetDeviceBaseInfoParam param = (GetDeviceBaseInfoParam) getServiceParam();
        // The session goes into the param before getReq() is read, so it is in place when the
        // request is taken from the param.
        param.setSession(serverClient.getSessionID());

        MPlanetMessage rsp = null;
        GeneralRailHttpResult result = new GeneralRailHttpResult();

        // 4 RAIL http
        if (param.getReq() != null) {
            rsp = serverClient.sendRailHttpMessage4json("", param.getReq());
        }

        // get rsp of RAIL http
        if (null != rsp) {
            result.setData(rsp, GetDeviceInfoData.class);
            HttpResponseMessage getRsp = (HttpResponseMessage) rsp;

            Logger.verbose("设备信息" + getRsp.getResponseContent());
        } else {
            // Reached when the param had no request or the server gave no reply.
            Logger.verbose("设备信息rsp == null");
        }

        return result;
    }
}
