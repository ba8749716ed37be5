package com.torneto.service.service.data;

import java.util.List;

/**
 * One page of the message box (XXHZ).
 */
public class MessageBoxData {
    private List<Data> item;

    public List<Data> getItem() {
        return item;
    }

    /**
     * time is in seconds; read 0 unread, 1 read; action is the JSON list or map of the message's buttons.
     */
    public static class Data {
        private String id;
        private String title;
        private String content;
        private long time;
        private byte read;
        private Object action;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public byte getRead() {
            return read;
        }

        public void setRead(byte read) {
            this.read = read;
        }

        public Object getAction() {
            return action;
        }

        public void setAction(Object action) {
            this.action = action;
        }
    }
}
