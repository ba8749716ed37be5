/*
 * Gathers a new phone number and its code into a ChangeBindTelReq created in the constructor.
 * setTel and setCode write into whichever request setReq last installed.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ChangeBindTelReq;
import com.torneto.service.service.ServiceParam;

public class ChangeBindTelParam extends ServiceParam {

    public ChangeBindTelReq getReq() {
        return req;
    }

    /**
     * Setters called after this write into the replacement, not into the earlier request.
     */
    public void setReq(ChangeBindTelReq req) {
        this.req = req;
    }

    ChangeBindTelReq req;
    public ChangeBindTelParam() {
        req = new ChangeBindTelReq();
    }
    public void setTel(String tel){
        req.setTel(tel);
    }
    public void setCode(String code){
        req.setCode(code);
    }
}
