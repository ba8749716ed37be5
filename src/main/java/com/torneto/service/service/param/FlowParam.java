/*
 * Holds a FlowReq whose only field set here is the terminal name. setTermName writes into
 * whichever request setReq last installed, which is the constructor's own request by default.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.FlowReq;
import com.torneto.service.service.ServiceParam;

public class FlowParam extends ServiceParam {

    private FlowReq req;

    public FlowParam() {
        req = new FlowReq();
    }

    public void setTermName(String termName) {
        req.setTermName(termName);
    }

    public FlowReq getReq() {
        return req;
    }

    public void setReq(FlowReq req) {
        this.req = req;
    }
}
