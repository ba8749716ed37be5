/*
 * Version-check reply: jsonLen at order 1 comes before versionInfo at order 2, a Version object
 * annotated as a variable string of length -1.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;
import com.torneto.service.service.upgrade.Version;

public class CheckVersionInfoNewRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private long jsonLen;
	
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = -1)
	private Version versionInfo;

	public long getJsonLen() {
		return jsonLen;
	}

	public void setJsonLen(long jsonLen) {
		this.jsonLen = jsonLen;
	}

	public Version getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(Version versionInfo) {
		this.versionInfo = versionInfo;
	}

}
