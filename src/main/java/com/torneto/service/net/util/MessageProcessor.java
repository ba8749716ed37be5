/*
 * Handler for one received message, registered per message class with ConnectionModule.
 */
package com.torneto.service.net.util;

import com.torneto.service.net.msg.MPlanetMessage;

public interface MessageProcessor {
	public void handleMessage(MPlanetMessage msg);
}
