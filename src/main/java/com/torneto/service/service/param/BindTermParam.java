/*
 * Wraps a BindTermReq built in the constructor, whose type byte is written and read back through
 * setType and getType. The terminal name and its naming scheme are held only on this object.
 * Unlike BindTermNewParam it carries no request type string.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.BindTermReq;
import com.torneto.service.service.ServiceParam;

public class BindTermParam extends ServiceParam {

    private BindTermReq bindTermReq;

    public final static byte OPER_REQUEST_BIND = (byte) 0;
    public final static byte OPER_CANCEL_BIND = (byte) 1;

    private String termName = null;
    private TermNameType termNameType;

    public BindTermParam() {
        bindTermReq = new BindTermReq();
        termNameType = TermNameType.MPLANET;
    }

    public BindTermReq getBindTermReq() {
        return bindTermReq;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getTermName() {
        return termName;
    }

    /**
     * The byte is stored in the request itself, so getType reads it back from there rather than
     * from a field here.
     */
    public void setType(byte type) {
        bindTermReq.setType(type);
    }

    public byte getType() {
        return bindTermReq.getType();
    }

    public TermNameType getTermNameType() {
        return termNameType;
    }

    public void setTermNameType(TermNameType termNameType) {
        this.termNameType = termNameType;
    }

    public enum TermNameType {
        MPLANET,
        _808
    }
}
