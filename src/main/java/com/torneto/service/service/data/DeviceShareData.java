package com.torneto.service.service.data;

import java.util.List;

/**
 * Share list of a device (JSON "data" of GXLB): one entry per account it is shared with.
 */
public class DeviceShareData {
    private List<Data> items;

    public List<Data> getItems() {
        return items;
    }

    /**
     * State 0 cancelled, 1 waiting, 2 accepted, 3 refused.
     */
    public static class Data {
        private String headimg;
        private int state;
        private String userAccount;
        private String userId;
        private String userName;

        public String getHeadimg() {
            return headimg;
        }

        public int getState() {
            return state;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }
}
