package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 删除存储在终端的视频或照片。
 * 该请求消息对应的终端响应消息为DeleteFileRsp
 */
public class DeleteFileReq extends P2PRequestMessage {

	// 文件路径
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 100)
	private String filePath;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
