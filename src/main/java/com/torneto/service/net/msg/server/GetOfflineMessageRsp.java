/*
 * Response holding a list of MessageNotification. The ElementTypeAnnotation names the element
 * class because the List type argument is erased at run time; the field has no DefinitionOrder.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.type.MessageNotification;
import com.torneto.service.net.util.ElementTypeAnnotation;

import java.util.List;

public class GetOfflineMessageRsp extends ServerResponseMessage {

	@ElementTypeAnnotation(type = MessageNotification.class)
	private List<MessageNotification> eventNotificationList;

	public void setEventNotificationList(
			List<MessageNotification> eventNotificationList) {
		this.eventNotificationList = eventNotificationList;
	}

	public List<MessageNotification> getEventNotificationList() {
		return eventNotificationList;
	}
	
	
}
