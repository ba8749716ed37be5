/*
 * Sends the request held in DeviceShareParam over the binary server protocol and copies the result
 * of a DeviceShareRsp reply into a DeviceShareResult. A null reply or a reply of another type
 * leaves the result at its default. Unlike DeviceShareHttpAction, it does not use the RAIL HTTP
 * channel.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.DeviceShareRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.DeviceShareParam;
import com.torneto.service.service.result.DeviceShareResult;

public class DeviceShareAction extends ServiceAction {
    @Override
    public ServiceResult doAction() {
        ServerClient serverClient = getServerClient();
        DeviceShareParam param = (DeviceShareParam) getServiceParam();
        DeviceShareResult result = new DeviceShareResult();

        MPlanetMessage rsp = serverClient.sendRequest(param.getReq());
        if (rsp instanceof DeviceShareRsp) {
            DeviceShareRsp getRsp = (DeviceShareRsp) rsp;
            result.setResult(getRsp.getResult());
        }

        return result;
    }
}
