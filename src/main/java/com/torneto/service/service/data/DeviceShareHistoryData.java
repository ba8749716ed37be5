package com.torneto.service.service.data;

import java.util.List;

/**
 * Accounts a device was shared with before (JSON "data" of LSGX); entries as in DeviceShareData.
 */
public class DeviceShareHistoryData {
    private List<DeviceShareData.Data> items;

    public List<DeviceShareData.Data> getItems() {
        return items;
    }
}
