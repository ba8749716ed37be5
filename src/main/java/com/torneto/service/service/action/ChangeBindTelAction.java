/*
 * Sends the request held in ChangeBindTelParam over the binary server protocol and copies the
 * result code of a ChangeBindTelResult reply into the result. A null reply or one of any other
 * type leaves the result at its default.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ChangeBindTelRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ChangeBindTelParam;
import com.torneto.service.service.result.ChangeBindTelResult;

public class ChangeBindTelAction extends ServiceAction {
    @Override
    public ServiceResult doAction() {
        ServerClient serverClient = getServerClient();
        ChangeBindTelParam param = (ChangeBindTelParam) getServiceParam();
        ChangeBindTelResult result = new ChangeBindTelResult();

        MPlanetMessage rsp = serverClient.sendRequest(param.getReq());
        if (rsp instanceof ChangeBindTelRsp) {
            ChangeBindTelRsp getRsp = (ChangeBindTelRsp) rsp;
            result.setResult(getRsp.getResultCode());
        }

        return result;
    }
}
