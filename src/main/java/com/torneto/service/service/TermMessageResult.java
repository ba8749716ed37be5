/*
 * Wraps a terminal's general response and turns its result byte into a code and a readable text.
 * With no response attached, getResult returns -1 and the description is no response. Codes 0x00
 * to 0x07 each have a text, and anything else reads undefine.
 */
package com.torneto.service.service;

import com.torneto.service.net.msg.term.P2PTermGenRsp;

public class TermMessageResult extends ServiceResult {
    // 通用应答
    public static final byte GEN_OK = 0x00;
    // 执行失败
    public static final byte FAIL = 0x01;
    // 无权限（用户）
    public static final byte NO_AUTH = 0x02;
    // 参数错误
    public static final byte PARAM_ERROR = 0x03;

    // 已受理
    public static final byte ACCEPT = 0x04;

    /**
     * The storage and camera failure codes continue the sequence after ACCEPT; for example, 0x05
     * maps to no tf card.
     */
    public static final byte NO_TF_CARD = 0X05;
    public static final byte FILE_SYSTEM_ERROR = 0x06;
    public static final byte CAMERA_ERROR = 0x07;

    private P2PTermGenRsp termGenRsp = null;

    public void setTermGenRsp(P2PTermGenRsp termGenRsp) {
        this.termGenRsp = termGenRsp;
    }

    /**
     * Returns -1 when no response is attached; otherwise returns the response's own byte, for
     * example 0x04 for accept.
     */
    public byte getResult() {
        byte result = -1;
        if (termGenRsp != null) {
            result = termGenRsp.getResult();
        }
        return result;
    }

    public String getResultDescription() {
        String description;
        if (termGenRsp == null) {
            description = "no response";
        }
        else {
            byte result = termGenRsp.getResult();
            switch (result) {
                case GEN_OK:
                    description = "general ok";
                    break;
                case FAIL:
                    description = "fail";
                    break;
                case NO_AUTH:
                    description = "no authority";
                    break;
                case PARAM_ERROR:
                    description = "param error";
                    break;
                case ACCEPT:
                    description = "accept";
                    break;
                case NO_TF_CARD:
                    description = "no tf card";
                    break;
                case FILE_SYSTEM_ERROR:
                    description = "file system error";
                    break;
                case CAMERA_ERROR:
                    description = "camera error";
                    break;
                // Negative codes and codes above 0x07, such as 0x08, reach here.
                default:
                    description = "undefine";
            }
        }
        return description;
    }

}
