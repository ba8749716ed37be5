/*
 * Keeps groups both in a keyed map and as a list; setGroupMap rebuilds the list from the map's
 * values in the map's iteration order.
 */
package com.torneto.service.service.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组号信息
 */

public class GroupInfo {

    private Map<String, GroupDetail> groupMap;
    private List<GroupDetail> groupList;

    public Map<String, GroupDetail> getGroupMap() {
        return groupMap;
    }

    /**
     * The list is a snapshot, so later changes to the map don't reach it until setGroupMap is
     * called again; a null map throws NullPointerException.
     */
    public void setGroupMap(Map<String, GroupDetail> groupMap) {
        this.groupMap = groupMap;
        groupList = new ArrayList<>();
        for (Map.Entry<String, GroupDetail> entry : groupMap.entrySet()) {
            groupList.add(entry.getValue());
        }
    }

    public List<GroupDetail> getGroupList() {
        return groupList;
    }

    @Override
    public String toString() {
        return groupMap.toString();
    }
}
