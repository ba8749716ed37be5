package com.torneto.service.service.user;

public class SystemMessage extends Message {

    public enum SystemType {
        ADVERTISE, // 广告
        GENERALIZE, // 推广
        OTHER, // 其他
    }

    private SystemType systemType;
    // 消息详情链接
    private String url;

    public SystemType getSystemType() {
        return systemType;
    }

    public void setSystemType(SystemType systemType) {
        this.systemType = systemType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
