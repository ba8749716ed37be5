/*
 * Pairs a Baidu offline-map search record with a download state of its own. Both fields stay null
 * until their setters run.
 */
package com.rendalin.lingtong.ui.entity;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;

public class MyMKOLSearchRecord {
	private MKOLSearchRecord mkolSearchRecord;
	private MKDownloadType mkDownloadType;
	
	/**
	 * This class only stores the state; no code here moves a record from one value to another.
	 */
	public static enum MKDownloadType{
		UNDEFINED,WAITING,DOWNLOADING,SUSPENDED,FINISHED
	}

	public MKDownloadType getMkDownloadType() {
		return mkDownloadType;
	}
	public void setMkDownloadType(MKDownloadType mkDownloadType) {
		this.mkDownloadType = mkDownloadType;
	}
	public MKOLSearchRecord getMkolSearchRecord() {
		return mkolSearchRecord;
	}
	public void setMkolSearchRecord(MKOLSearchRecord mkolSearchRecord) {
		this.mkolSearchRecord = mkolSearchRecord;
	}
}
