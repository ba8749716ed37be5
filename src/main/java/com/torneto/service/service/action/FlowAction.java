/*
 * Queries flow data from the server with the request in FlowParam and copies the result code and
 * flow list of a FlowRsp reply into a FlowResult.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.FlowRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.FlowParam;
import com.torneto.service.service.result.FlowResult;

import java.util.ArrayList;

public class FlowAction extends ServiceAction {
    @Override
    public ServiceResult doAction() {
        ServerClient serverClient = getServerClient();
        FlowParam param = (FlowParam) getServiceParam();
        FlowResult result = new FlowResult();

        MPlanetMessage rsp = serverClient.sendRequest(param.getReq());
        if (rsp instanceof FlowRsp) {
            FlowRsp getRsp = (FlowRsp) rsp;

            result.setResultCode(getRsp.getResultCode());
            // A missing list is replaced in the reply itself with an empty ArrayList before being
            // copied; with no FlowRsp reply, neither the code nor the list is set.
            if (getRsp.getFlowList() == null) {
                getRsp.setFlowList(new ArrayList<>());
            }
            result.setFlowList(getRsp.getFlowList());
        }

        return result;
    }
}
