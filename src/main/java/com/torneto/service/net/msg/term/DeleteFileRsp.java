/*
 * Carries the one result byte of a reply to deleting a stored video or photo: RET_OK (0) for
 * success, RET_FAIL (1) for failure.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 *  删除文件
 *  删除存储在终端的视频或照片
 *
 */
public class DeleteFileRsp extends P2PResponseMessage {

	// 成功
	public final static byte RET_OK = 0;
	
	// 失败
	public final static byte RET_FAIL = 1;
	
	
	/**
	 * Order 1 marks it as the only payload field.
	 */
	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}

	public byte getResult() {
		return result;
	}
	
	
}
