/*
 * Wraps a SnapData or a RecordData together with display state for a list entry: checked, edit
 * mode, whether to show a date or a tag, and a position. Position is -1 until it is set.
 */
package com.torneto.service.service.termdata;

import java.io.Serializable;

public class ExpandSnapData implements Serializable{
	/**
	 * Java serialization also writes the snapData and recordData objects this holds, because those
	 * fields are not transient.
	 */
	private static final long serialVersionUID = 1L;
	private SnapData snapData ;
	private RecordData recordData ;
	private boolean isChecked = false ;
	private boolean isEditMode = false ;
	private boolean isShowDate = false ;
	private int position = -1 ;
	private boolean showTag = false ;
	public SnapData getSnapData() {
		return snapData;
	}
	public void setSnapData(SnapData snapData) {
		this.snapData = snapData;
	}
	public RecordData getRecordData() {
		return recordData;
	}
	public void setRecordData(RecordData recordData) {
		this.recordData = recordData;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isEditMode() {
		return isEditMode;
	}
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
	public boolean isShowDate() {
		return isShowDate;
	}
	public void setShowDate(boolean isShowDate) {
		this.isShowDate = isShowDate;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public boolean isShowTag() {
		return showTag;
	}
	public void setShowTag(boolean showTag) {
		this.showTag = showTag;
	}
}
