/*
 * Download response with a result byte, a channel byte and a long file size. DefinitionOrder ranks
 * them in that order.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

public class RDTDownloadRsp extends P2PResponseMessage {
    public static final byte RET_OK = 0;
    public static final byte RET_FAIL = 1;


    @DefinitionOrder(order = 1)
    private byte result;

    @DefinitionOrder(order = 2)
    private byte iotcChannelId;

    @DefinitionOrder(order = 3)
    private long fileSize;

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getIotcChannelId() {
        return iotcChannelId;
    }

    public void setIotcChannelId(byte iotcChannelId) {
        this.iotcChannelId = iotcChannelId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
