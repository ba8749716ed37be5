/*
 * Wraps a remote-snapshot sync change request; setSync stores the boolean as sync flag byte 1 for
 * true or 0 for false.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyRemoteSnapSyncReq;
import com.torneto.service.service.ServiceParam;

public class ModifyRemoteSnapSyncParam extends ServiceParam {
	private ModifyRemoteSnapSyncReq req = new ModifyRemoteSnapSyncReq();
	
	
	public void setSync(boolean sync) {
		req.setSyncFlag(sync ? (byte) 1 : (byte) 0);
	}
	
	public ModifyRemoteSnapSyncReq getReq() {
		return req;
	}
	
}
