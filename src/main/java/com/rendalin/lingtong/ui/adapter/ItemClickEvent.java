/*
 * Carries one row action from an adapter to its ItemClickListener: the kind of action, the row
 * position and whichever payload that action needs. In CaptureVideoListAdapter2, CHECKED events
 * set the checked flag, while DELETE and SHARE events set the SnapData. Fields a sender leaves
 * unset stay null, 0 or false.
 */
package com.rendalin.lingtong.ui.adapter;

import com.torneto.service.service.TermInfo;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.SnapData;

public class ItemClickEvent {

    private ItemClickEventType itemClickEventType;
    private int position;
    /**
     * Defaults to false for events that never set it.
     */
    private boolean isChecked = false;
    private TermInfo termInfo;
    private SnapData snapData;
    private RecordData recordData;

    public TermInfo getTermInfo() {
        return termInfo;
    }

    public void setTermInfo(TermInfo termInfo) {
        this.termInfo = termInfo;
    }

    public ItemClickEventType getItemClickEventType() {
        return itemClickEventType;
    }

    public void setItemClickEventType(ItemClickEventType eventType) {
        itemClickEventType = eventType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setSnapData(SnapData snapData) {
        this.snapData = snapData;
    }

    public SnapData getSnapData() {
        return snapData;
    }

    public RecordData getRecordData() {
        return recordData;
    }

    public void setRecordData(RecordData recordData) {
        this.recordData = recordData;
    }

}
