package com.torneto.service.service;

import java.util.Locale;

/**
 * 服务操作的结果。子类定义各自的结果码，未识别的结果码回落到这里的描述。
 */
public abstract class ServiceResult {
    // 未收到响应
    public static final byte NO_RESPONSE = -1;
    // 当前状态不允许此操作（系统错误）
    public static final byte ILLEGAL_STATE = -2;

    private byte result = NO_RESPONSE;

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public String getResultDescription() {
        switch (getResult()) {
            case NO_RESPONSE:
                return "no response";
            case ILLEGAL_STATE:
                return "illegal state";
            default:
                return "undefine";
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s[result:%d, %s]",
                getClass().getSimpleName(), getResult(), getResultDescription());
    }
}
