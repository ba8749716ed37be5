/*
 * Response to the terminal info request, adding a result byte, two strings and a terminal type to
 * what P2PAssistResponse holds, numbered 1 to 4 by DefinitionOrder.
 */
package com.torneto.service.net.msg.term.assist;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.NewFieldAnnotation;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 获取终端信息，响应
 */
public class GetTermInfoRsp extends P2PAssistResponse {

    /**
     * 获取结果:
     * 0：成功
     * 1：其他错误
     */
    @DefinitionOrder(order = 1)
    private byte commonResult;
    /**
     * 终端绑定设备号
     *
     * 解析原则：以零结束
     */
    @DefinitionOrder(order = 2)
    @VarStringAnnotation(length = 21)
    private String devNum;
    /**
     * 终端绑定时的uid
     *
     * 解析原则：以零结束
     */
    @DefinitionOrder(order = 3)
    @VarStringAnnotation(length = 21)
    private String uid;
    /**
     * 终端类型
     */
    @DefinitionOrder(order = 4)
    @NewFieldAnnotation
    private byte termType;

    ///////////////////////////////////////////////////////////////////////////
    // get / set
    ///////////////////////////////////////////////////////////////////////////

    public byte getCommonResult() {
        // The codes 0 and 1 match P2PAssistCommonResult.OK and FAIL, so compare against those
        // constants rather than bare numbers.
        return commonResult;
    }

    public void setCommonResult(byte commonResult) {
        this.commonResult = commonResult;
    }

    public String getDevNum() {
        // Holds the string as it was set or parsed; nothing here trims it to the marked length 21.
        return devNum;
    }

    public void setDevNum(String devNum) {
        this.devNum = devNum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public byte getTermType() {
        // termType is the only field here marked NewFieldAnnotation; as a byte it defaults to 0
        // when unset.
        return termType;
    }

    public void setTermType(byte termType) {
        this.termType = termType;
    }
}
