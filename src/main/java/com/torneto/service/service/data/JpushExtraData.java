package com.torneto.service.service.data;

/**
 * Extra JSON of a push message: its text and the type that picks the screen to open.
 */
public class JpushExtraData {
    private String content;
    private String type;

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
