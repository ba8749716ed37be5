package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.TermInfo;

import java.util.List;

/**
 * 终端列表更新事件的公共部分：终端列表及其中选中终端的下标
 */
public class TermListUpdateEvent extends ServiceEvent {
    protected List<TermInfo> termList;
    private int selectedIndex;

    public TermListUpdateEvent(List<TermInfo> termList) {
        this.termList = termList;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
