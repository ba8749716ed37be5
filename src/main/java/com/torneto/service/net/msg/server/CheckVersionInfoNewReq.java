/*
 * Version-check request. When an instance is constructed, userGroup is set from the current
 * Service user type through UserType.toInt; setUserGroup can replace that value afterwards.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.service.Service;
import com.torneto.service.service.UserType;

public class CheckVersionInfoNewReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	private int userGroup = UserType.toInt(Service.getInstance().getUserType());

	public void setUserGroup(int userGroup) {
		this.userGroup = userGroup;
	}

	public int getUserGroup() {
		return userGroup;
	}

}
