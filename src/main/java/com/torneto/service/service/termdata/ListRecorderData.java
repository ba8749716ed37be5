/*
 * Groups RecordData items under one date string. The snapDatas field holds RecordData, not
 * SnapData.
 */
package com.torneto.service.service.termdata;

import java.util.List;

public class ListRecorderData {
	private String date ;
	private List<RecordData> snapDatas ;
	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}
	public List<RecordData> getSnapDatas() {
		return snapDatas;
	}
	public void setSnapDatas(List<RecordData> snapDatas) {
		this.snapDatas = snapDatas;
	}
}
