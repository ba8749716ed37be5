/*
 * Verification-code request for a phone number that also carries the user type.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.NewFieldAnnotation;
import com.torneto.service.net.util.VarStringAnnotation;
import com.torneto.service.service.Service;
import com.torneto.service.service.UserType;

public class PhoneVerifyCodeReq extends ServerRequestMessage {
		
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 12)
	private String phone;
	
	/**
	 * Read from the Service singleton when the object is created. There is no setter, so a later
	 * change of user type does not reach an existing request.
	 */
	@DefinitionOrder(order = 2)
	@NewFieldAnnotation
	private int userType = UserType.toInt(Service.getInstance().getUserType());
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
