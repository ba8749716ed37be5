/*
 * Request carrying three levels of machine type as plain Strings, one per field, each with its own
 * getter and setter and no cross-checks between levels.
 */
package com.torneto.service.net.msg.server;

public class GetMachineTypeReq extends RailDeviceGeneralReq {

	/**
	 * 1级分类
	 * 2级分类
	 * 3级分类
	 */
	private String machine_type1;
	private String machine_type2;
	private String machine_type3;

	public String getMachine_type1() {
		return machine_type1;
	}
	public void setMachine_type1(String machine_type1) {
		this.machine_type1 = machine_type1;
	}
	public String getMachine_type2() {
		return machine_type2;
	}
	public void setMachine_type2(String machine_type2) {
		this.machine_type2 = machine_type2;
	}
	public String getMachine_type3() {
		return machine_type3;
	}
	public void setMachine_type3(String machine_type3) {
		this.machine_type3 = machine_type3;
	}


}
