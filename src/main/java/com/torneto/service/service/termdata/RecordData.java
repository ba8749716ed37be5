package com.torneto.service.service.termdata;

import java.util.Date;

/**
 * Holds one recording's paths, flags and list display state. The fields have no checks, so any
 * value, including null paths, is stored as given.
 */
public class RecordData {
	
	private String playFilePath;
	private String downloadFilePath;
	private boolean remote;
	private boolean event;
	private Date date;
	private String timeDesc;
	private String location;
	private boolean isChecked;
	private boolean isEditMode;
	
	private int progressPercent;	// 下载进度百分比
	private int gridTag;			// 用于多网格传输显示下载进度时候识别用
	private int gridPosition;		// 用于多网格传输显示下载进度时候识别用
	private boolean showTag = false;// 用于GridView刷新显示用
	
	/**
	 * All three download flags start false for a newly built record.
	 */
	private boolean existOnLocal = false;
	
	private boolean waitForDownload = false;// 用于判断用户是否点击了下载按钮（等待队列中，或下载中）
	/**
	 * This is kept separately from waitForDownload, and nothing here keeps the two in step.
	 * Callers set each one themselves.
	 */
	private boolean isDownloading = false;
	
	public String getPlayFilePath() {
		return playFilePath;
	}
	public void setPlayFilePath(String playFilePath) {
		this.playFilePath = playFilePath;
	}
	public String getDownloadFilePath() {
		return downloadFilePath;
	}
	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}
	public boolean isRemote() {
		return remote;
	}
	public void setRemote(boolean remote) {
		this.remote = remote;
	}
	public void setEvent(boolean event) {
		this.event = event;
	}
	public boolean isEvent() {
		return event;
	}
	public boolean isExistOnLocal() {
		return existOnLocal;
	}
	public void setExistOnLocal(boolean existOnLocal) {
		this.existOnLocal = existOnLocal;
	}
	public boolean isWaitForDownload() {
		return waitForDownload;
	}
	public void setWaitForDownload(boolean waitForDownload) {
		this.waitForDownload = waitForDownload;
	}
	public boolean isDownloading() {
		return isDownloading;
	}
	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	public void setTimeDesc(String timeDesc) {
		this.timeDesc = timeDesc;
	}
	public String getTimeDesc() {
		return timeDesc;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Date getDate() {
		return date;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getLocation() {
		return location;
	}
	public boolean isEditMode() {
		return isEditMode;
	}
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getProgressPercent() {
		return progressPercent;
	}
	/**
	 * No range check is made, so values outside 0 to 100 are stored unchanged.
	 */
	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}
	public int getGridTag() {
		return gridTag;
	}
	public void setGridTag(int gridTag) {
		this.gridTag = gridTag;
	}
	public int getGridPosition() {
		return gridPosition;
	}
	public void setGridPosition(int gridPosition) {
		this.gridPosition = gridPosition;
	}
	public void setShowTag(boolean showTag) {
		this.showTag = showTag;
	}
	public boolean isShowTag() {
		return showTag;
	}

}
