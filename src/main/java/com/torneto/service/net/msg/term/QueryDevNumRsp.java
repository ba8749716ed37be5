/*
 * Response holding one device number string, annotated with a variable-string length of 21.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class QueryDevNumRsp extends P2PResponseMessage {
    @DefinitionOrder(order = 1)
    @VarStringAnnotation(length=21)
    private String devNum;

    public String getDevNum() {
        return devNum;
    }

    public void setDevNum(String devNum) {
        this.devNum = devNum;
    }
}
