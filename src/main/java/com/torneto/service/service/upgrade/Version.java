package com.torneto.service.service.upgrade;

import java.util.List;

/**
 * 服务器返回的升级信息（JSON，由Gson解析，字段名即JSON键名）
 */
public class Version {

    private String app_url;
    private String app_ver;
    private List<Device> devices;
    private List<Group> groups;

    public String getApp_url() {
        return app_url;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public List<Group> getGroups() {
        return groups;
    }
}
