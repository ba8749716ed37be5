package com.torneto.service.net.msg.server;

/**
 * Rail request "getMonthly": one month, narrowed to start_day..end_day.
 */
public class GetDeviceElectronicMonthlyReq extends RailDeviceGeneralReq {
	private String month;
	private String start_day;
	private String end_day;

	public void setMonth(String month) {
		this.month = month;
	}

	public void setStart_day(String start_day) {
		this.start_day = start_day;
	}

	public void setEnd_day(String end_day) {
		this.end_day = end_day;
	}
}
