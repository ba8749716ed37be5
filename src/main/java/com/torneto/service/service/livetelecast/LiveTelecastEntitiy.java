package com.torneto.service.service.livetelecast;

/**
 * 直播对象：当前账号、对方用户名及其头像文件路径
 */
public class LiveTelecastEntitiy {
    private String account;
    private String headerPath;
    private String userName;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setHeaderPath(String headerPath) {
        this.headerPath = headerPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
