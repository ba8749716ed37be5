/*
 * Response holding a single byte result, which is 0 until setResult changes it. The class is
 * marked deprecated.
 */
package com.torneto.service.net.msg.server;

/**
 * 终端状态通知(老久协议,不再使用)
 *
 * @ClassName ServerMsgNotifyRsp
 * @Deprecated 此消息已不再使用，此类保留
 */
@Deprecated
public class ServerMsgNotifyRsp extends ServerResponseMessage {
    private byte result = 0;

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getResult() {
        return result;
    }
}
