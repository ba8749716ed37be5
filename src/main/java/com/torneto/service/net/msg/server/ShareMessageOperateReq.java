/*
 * Request whose constructor fixes the request type to the constant shareHandle.
 */
package com.torneto.service.net.msg.server;

public class ShareMessageOperateReq extends HttpJsonRequestMessage {

    private static final String reqType = "shareHandle";

    public ShareMessageOperateReq() {
        setRequest_type(reqType);
    }
}
