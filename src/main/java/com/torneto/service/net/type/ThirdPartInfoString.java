/*
 * Pairs a text payload with a separate length value, numbered 1 and 2 by DefinitionOrder.
 */
package com.torneto.service.net.type;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 第三方信息，字符串
 */
public class ThirdPartInfoString {
    /**
     * 数据包长度
     */
    @DefinitionOrder(order = 1)
    private long length;
    /**
     * 文本数据
     */
    @DefinitionOrder(order = 2)
    private String json;

    public ThirdPartInfoString() {
    }

    /**
     * Stores both values as given; length is not computed from json, and setJson never updates it,
     * so callers must keep the two in step.
     */
    public ThirdPartInfoString(long length, String json) {
        this.length = length;
        this.json = json;
    }

    ///////////////////////////////////////////////////////////////////////////
    // get / set
    ///////////////////////////////////////////////////////////////////////////

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
