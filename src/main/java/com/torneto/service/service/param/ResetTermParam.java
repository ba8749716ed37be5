/*
 * Carries one terminal reset request, created with the instance and returned unchanged by getReq
 * for callers to fill and send.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ResetTermReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class ResetTermParam extends ServiceParam {
    private ResetTermReq req = new ResetTermReq();

    public ResetTermReq getReq() {
        return req;
    }
}
