package com.torneto.service.service.upgrade;

import java.util.List;

/**
 * 重组后的升级信息：每个设备带上所属组的固件信息
 */
public class VersionInfo {

    private String appUrl;
    private String appVer;
    private List<DeviceDetail> devices;
    private List<GroupDetail> groups;

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public List<DeviceDetail> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceDetail> devices) {
        this.devices = devices;
    }

    public List<GroupDetail> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupDetail> groups) {
        this.groups = groups;
    }
}
