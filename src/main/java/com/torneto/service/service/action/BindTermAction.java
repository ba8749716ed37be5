/*
 * Binds a terminal through the binary server protocol, first resolving its name by type. An
 * MPLANET name is used as is. An _808 name is exchanged for a device number with a
 * QueryDevNumBy808Req before the bind request goes out. Any other type returns at once with a
 * ServerGenRsp of result 3. The reply, a BindTermRsp or a ServerGenRsp, is stored in the
 * BindTermResult, and a result of 20 triggers the service's post-bind step with the term name and
 * type.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.BindTermReq;
import com.torneto.service.net.msg.server.BindTermRsp;
import com.torneto.service.net.msg.server.QueryDevNumBy808Req;
import com.torneto.service.net.msg.server.QueryDevNumBy808Rsp;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.BindTermParam;
import com.torneto.service.service.result.BindTermResult;

public class BindTermAction extends ServiceAction {

    @Override
    public ServiceResult doAction() {
        BindTermParam param = (BindTermParam) getServiceParam();
        Service service = Service.getInstance();
        ServerClient serverClient = service.getServerClient();
        MPlanetMessage rsp = null;
        BindTermResult bindTermResult = new BindTermResult();
        BindTermReq bindTermReq = param.getBindTermReq();

        BindTermParam.TermNameType termNameType = param.getTermNameType();
        if (BindTermParam.TermNameType.MPLANET == termNameType) {
            bindTermReq.setTermName(param.getTermName());
        } else if (BindTermParam.TermNameType._808 == termNameType) {
            String devNum = queryDevNumBy808(param.getTermName());
            // A failed lookup ends the action before any bind request is sent, reporting a
            // BindTermRsp with result 1.
            if (devNum == null) {
                // device number for the 808 id not found
                BindTermRsp bindTermRsp = new BindTermRsp();
                bindTermRsp.setResult((byte) 1);

                bindTermResult.setBindTermRsp(bindTermRsp);
                return bindTermResult;
            }
            bindTermReq.setTermName(devNum);
        } else {
                // unsupported term name type
                ServerGenRsp serverGenRsp = new ServerGenRsp();
                serverGenRsp.setResult((byte) 3);

                bindTermResult.setServerGenRsp(serverGenRsp);
                return bindTermResult;
        }

        // A null reply, or one of any other type, leaves both response fields of the result unset.
        rsp = serverClient.sendRequest(bindTermReq);

        if (rsp instanceof BindTermRsp) {
            bindTermResult.setBindTermRsp((BindTermRsp) rsp);
        } else if (rsp instanceof ServerGenRsp) {
            bindTermResult.setServerGenRsp((ServerGenRsp) rsp);
        }

        // 20: bind succeeded
        if (bindTermResult.getResult() == 20) {
            // The name passed is the one from the param, so for an _808 bind it is the 808 id, not
            // the looked-up device number.
            service.afterSucceedBind(param.getTermName(), param.getType());
        }

        return bindTermResult;
    }

    /**
     * Returns the device number only for a QueryDevNumBy808Rsp with result 0; a null reply, a
     * reply of another type or a non-zero result all give null.
     */
    private String queryDevNumBy808(String _808DevNum) {
        QueryDevNumBy808Req queryReq = new QueryDevNumBy808Req();
        queryReq.setDevNum(_808DevNum);

        MPlanetMessage rsp = getServerClient().sendRequest(queryReq);

        if (rsp instanceof QueryDevNumBy808Rsp) {
            QueryDevNumBy808Rsp queryRsp = (QueryDevNumBy808Rsp) rsp;
            if (queryRsp.getResult() == 0) {
                return queryRsp.getDevNum();
            }
        }

        return null;
    }
}
