package com.torneto.service.service.data;

/**
 * User details (YHXQ): head portrait URL and name.
 */
public class UserInfoData {
    private String headimg;
    private String userName;

    public String getHeadimg() {
        return headimg;
    }

    public String getUserName() {
        return userName;
    }
}
