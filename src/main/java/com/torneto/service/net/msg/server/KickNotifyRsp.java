/*
 * Reply to the kick notice, carrying a single result byte preset to 0.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

public class KickNotifyRsp extends ServerResponseMessage{
	@DefinitionOrder(order = 1)
	private byte result = 0;	
}
