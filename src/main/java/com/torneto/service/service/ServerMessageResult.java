/*
 * Result base class whose code and text come from an attached ServerGenRsp; with none attached,
 * getResult returns -1 and the description is no response.
 */
package com.torneto.service.service;

import com.torneto.service.net.msg.server.ServerGenRsp;

public abstract class ServerMessageResult extends ServiceResult {
    public static final byte GEN_OK = 0x00;
    public static final byte UN_LOGIN = 0x01;
    public static final byte TYPE_UNKNOWN = 0x02;
    public static final byte PARAM_ERROR = 0x03;

    /**
     * Stays null until setServerGenRsp is called, and null selects the no-response branches below.
     */
    private ServerGenRsp serverGenRsp = null;

    public ServerGenRsp getServerGenRsp() {
        return serverGenRsp;
    }

    public void setServerGenRsp(ServerGenRsp serverGenRsp) {
        this.serverGenRsp = serverGenRsp;
    }

    /**
     * Example: a response carrying 0x03 gives 3 here and param error from getResultDescription.
     */
    public byte getResult() {
        byte result = -1;
        if (serverGenRsp != null) {
            result = serverGenRsp.getResult();
        }
        return result;
    }

    public String getResultDescription() {
        String description;
        if (serverGenRsp == null) {
            description = "no response";
        }
        else {
            byte result = serverGenRsp.getResult();
            switch (result) {
                case GEN_OK:
                    description = "general succeed";
                    break;
                case UN_LOGIN:
                    description = "not login";
                    break;
                case PARAM_ERROR:
                    description = "param error";
                    break;
                // TYPE_UNKNOWN and every other code without a case, such as 0x02 or 0x7F, read as
                // general undefine.
                default:
                    description = "general undefine";
            }
        }
        return description;
    }
}
