/*
 * Third-party bind response whose only ordered field is a one-byte result code. It defaults to 0
 * until set.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 第三方绑定响应
 * @ClassName ThirdPartBindRsp
 */
public class ThirdPartBindRsp extends ServerResponseMessage {

    @DefinitionOrder(order = 1)
    private byte resultCode;

    public byte getResultCode() {
        return resultCode;
    }

    public void setResultCode(byte resultCode) {
        this.resultCode = resultCode;
    }
}
