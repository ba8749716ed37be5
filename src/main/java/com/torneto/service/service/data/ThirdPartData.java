package com.torneto.service.service.data;

/**
 * A bound third-party account; type is "wx_unionid", "qq_id" or "wb_id".
 */
public class ThirdPartData {
    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
