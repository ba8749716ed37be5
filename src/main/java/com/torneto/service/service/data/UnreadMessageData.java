package com.torneto.service.service.data;

import java.util.List;

/**
 * Unread summary of the message box (XXZL), one entry per category.
 */
public class UnreadMessageData {
    private List<Data> item;

    public List<Data> getItem() {
        return item;
    }

    /**
     * Category title, unread count and the latest message.
     */
    public static class Data {
        private String accout;
        private String last_message;
        private String title;

        public String getAccout() {
            return accout;
        }

        public String getLast_message() {
            return last_message;
        }

        public String getTitle() {
            return title;
        }
    }
}
