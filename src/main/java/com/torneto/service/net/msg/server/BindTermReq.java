/*
 * Request to bind or unbind a terminal by name. termName is annotated with length 21, and type
 * selects the operation: OPER_REQUEST_BIND is 0 and OPER_CANCEL_BIND is 1.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class BindTermReq extends ServerRequestMessage {
	
	public static final byte OPER_REQUEST_BIND = 0X00;
	public static final byte OPER_CANCEL_BIND = 0X01;

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String termName; 
	
	@DefinitionOrder(order = 2)
	private byte type; // 0: 绑定终端, 1:解除绑定关系
	
	public BindTermReq(){}
	
	/**
	 * Stores both values as given; type is not checked against the two OPER constants.
	 */
	public BindTermReq(String name, byte type){
		this.termName = name;
		this.type = type;
	}
	
	public String getTermName() {
		return termName;
	}
	
	public void setTermName(String name) {
		this.termName = name;
	}
	
	public byte getType(){
		return type;
	}
	
	public void setType(byte type){
		this.type = type;
	}
}
