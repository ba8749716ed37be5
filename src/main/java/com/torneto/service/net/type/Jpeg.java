package com.torneto.service.net.type;

/**
 * JPEG 图片; on the wire a u32 size followed by that many bytes of data.
 */
public class Jpeg {
    private long size;
    private byte[] data;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
