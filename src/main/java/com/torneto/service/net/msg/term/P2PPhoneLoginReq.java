/*
 * Login request holding a user name and a bind flag. The user name is annotated as a variable
 * string of length 12. DefinitionOrder ranks userName first and bindFlag second.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class P2PPhoneLoginReq extends P2PRequestMessage {
    public static final byte NOT_BIND = 0;
    public static final byte BIND = 1;
    @DefinitionOrder(order = 1)
    @VarStringAnnotation(length=12)
    private String userName;
    @DefinitionOrder(order = 2)
    private byte bindFlag;

    public P2PPhoneLoginReq(){}
    public P2PPhoneLoginReq(String userName, byte bindFlag){
        this.userName = userName;
        this.bindFlag = bindFlag;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public byte getBindFlag() {
        return bindFlag;
    }

    public void setBindFlag(byte bindFlag) {
        this.bindFlag = bindFlag;
    }
}
