/*
 * Holds a QueryFirmwareReq for asking the terminal for its firmware version; the request is
 * created in the constructor and nothing here fills it in.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.QueryFirmwareReq;
import com.torneto.service.service.ServiceParam;

public class GetTermVersionParam extends ServiceParam {

    private QueryFirmwareReq req;

    public GetTermVersionParam() {
        req = new QueryFirmwareReq();
    }

    public QueryFirmwareReq getReq() {
        return req;
    }
}
