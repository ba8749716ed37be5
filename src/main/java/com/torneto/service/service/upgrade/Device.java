package com.torneto.service.service.upgrade;

/**
 * 升级信息（Version）中的一个终端设备，按group对应Group中的固件
 */
public class Device {

    private String group;
    private String sn;
    private String name;
    private String ssid;
    private String versoin;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * 终端当前固件版本号（数字字符串）
     */
    public String getVersoin() {
        return versoin;
    }

    public void setVersoin(String versoin) {
        this.versoin = versoin;
    }
}
