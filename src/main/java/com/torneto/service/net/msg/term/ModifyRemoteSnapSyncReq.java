/*
 * Turns remote photo sync off (SYNC_OFF, 0) or on (SYNC_ON, 1) with one unsigned flag byte at
 * order 1.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 远程拍照同步配置
 *
 */
public class ModifyRemoteSnapSyncReq extends P2PRequestMessage {
	
	// 0：关
	public static final byte SYNC_OFF = 0;
	
	// 1：开
	public static final byte SYNC_ON = 1;
	
	@DefinitionOrder(order = 1)
	// 远程拍照同步配置
	// (1字节无符号数)
	// 状态：0：关 1：开
	private byte syncFlag;

	/**
	 * The value is not checked against the two constants.
	 */
	public void setSyncFlag(byte syncFlag) {
		this.syncFlag = syncFlag;
	}

	public byte getSyncFlag() {
		return syncFlag;
	}
}
