/*
 * Wraps a map from string keys to DeviceDetail entries; toString delegates to the map, so the map
 * must be set.
 */
package com.torneto.service.service.upgrade;

import java.util.Map;

/**
 * 终端设备信息
 */

public class DeviceInfo {

    private Map<String, DeviceDetail> deviceList;

    public Map<String, DeviceDetail> getDeviceMap() {
        return deviceList;
    }

    public void setDeviceMap(Map<String, DeviceDetail> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public String toString() {
        return deviceList.toString();
    }
}
