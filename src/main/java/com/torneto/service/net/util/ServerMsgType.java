/*
 * Chooses TCP for PhoneRegistReq, ModifyHeadPortraitReq and BindListReq, and UDP for every other
 * server request.
 */
package com.torneto.service.net.util;

import com.torneto.service.net.msg.server.BindListReq;
import com.torneto.service.net.msg.server.ModifyHeadPortraitReq;
import com.torneto.service.net.msg.server.PhoneRegistReq;
import com.torneto.service.net.msg.server.ServerRequestMessage;

public enum ServerMsgType {
	TCP,
	UDP;
	
	public static ServerMsgType getType(ServerRequestMessage serverReqMsg){
		ServerMsgType result;
		Class<? extends ServerRequestMessage> classType = serverReqMsg.getClass();
		// Compares exact classes, so a subclass of one of the three gets UDP.
		if(classType == PhoneRegistReq.class
				|| classType == ModifyHeadPortraitReq.class 
				|| classType == BindListReq.class)
			result = TCP;
		else
			result = UDP;
		return result;
	}

}
