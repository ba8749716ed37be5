/*
 * Request naming a file path (variable-string length 100) and a flag that chooses a size-only
 * query or a full download. The boolean overload of setJustQuerySize and isJustQuerySize translate
 * between boolean and the stored byte.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class RDTDownloadReq extends P2PRequestMessage {
    public static final byte NOT_JUST_QUERY_SIZE = 0;
    public static final byte IS_JUST_QUERY_SIZE = 1;

    @DefinitionOrder(order = 1)
    @VarStringAnnotation(length = 100)
    private String filePath;

    @DefinitionOrder(order = 2)
    private byte justQuerySize;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setJustQuerySize(byte justQuerySize) {
        this.justQuerySize = justQuerySize;
    }

    public byte getJustQuerySize() {
        return justQuerySize;
    }

    public void setJustQuerySize(boolean isJustQuerySize) {
        // Maps true to 1 and false to 0, so only the two named constants are ever stored through
        // this overload.
        setJustQuerySize(isJustQuerySize?IS_JUST_QUERY_SIZE:NOT_JUST_QUERY_SIZE);
    }

    public boolean isJustQuerySize() {
        // Tests for exactly 1, so any other byte, such as 2 set through the byte setter, reads as
        // false.
        return getJustQuerySize()==IS_JUST_QUERY_SIZE;
    }
}
