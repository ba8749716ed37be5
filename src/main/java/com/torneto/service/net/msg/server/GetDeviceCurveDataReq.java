/*
 * Request for one curve of device data. The public String constants list the data type names, and
 * setData_type accepts any String, whether or not it is one of them.
 */
package com.torneto.service.net.msg.server;

public class GetDeviceCurveDataReq extends RailDeviceGeneralReq {

	
	/***
	 * 参数类型
	 */
	public static final String voltage = "voltage";
	public static final String engine_rpm = "engine_rpm";
	public static final String oil_temperature = "oil_temperature";
	public static final String water_temperature = "water_temperature";
	public static final String signal = "signal";
	public static final String fuel_position = "fuel_position";

	private String data_type;

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}
}
