/*
 * Carries a terminal version as two ints, primary and secondary, set and read through plain
 * accessors on top of the ServerMessageResult state.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;

/**
 * 查询终端版本 返回对象
 */
public class GetTermVersionResult extends ServerMessageResult {

    /**
     * Both default to 0 until set, so an unset result reads as 0 and 0.
     */
    private int termPrimaryVersion;
    private int termSecondaryVersion;
    //***************************************************************************************

    public int getTermPrimaryVersion() {
        return termPrimaryVersion;
    }

    public void setTermPrimaryVersion(int termPrimaryVersion) {
        this.termPrimaryVersion = termPrimaryVersion;
    }

    public int getTermSecondaryVersion() {
        return termSecondaryVersion;
    }

    public void setTermSecondaryVersion(int termSecondaryVersion) {
        this.termSecondaryVersion = termSecondaryVersion;
    }
}
