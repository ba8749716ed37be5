/*
 * Groups ExpandSnapData items under one date string, with a checked flag for the whole group and
 * line and lineNum values. Both line values are -1 until set.
 */
package com.torneto.service.service.termdata;

import java.util.List;

public class ListSnapData {
	private String date ;
	private List<ExpandSnapData> snapDatas ;
	private boolean isChecked = false ;
	private int line = -1 ;
	private int lineNum = -1 ;
	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}
	public List<ExpandSnapData> getSnapDatas() {
		return snapDatas;
	}
	public void setSnapDatas(List<ExpandSnapData> snapDatas) {
		this.snapDatas = snapDatas;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getLine() {
		return line;
	}
	public void setLine(int line) {
		this.line = line;
	}
	public int getLineNum() {
		return lineNum;
	}
	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}
}
