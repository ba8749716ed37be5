/*
 * Warning push naming a terminal and carrying an int warning value. The name is ordered first with
 * length 21 and the warning second.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 终端报警推送
 *
 * @ClassName TermWarningChangedReq
 */
public class TermWarningChangedReq extends ServerRequestMessage {
    @DefinitionOrder(order = 1)
    @VarStringAnnotation(length = 21)
    private String termName;

    @DefinitionOrder(order = 2)
    private int warning;

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }


}
