package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 终端通知手机其FTP目录有新文件（远程抓拍同步）。
 * 手机回复FtpSyncRsp
 */
public class FtpSyncReq extends P2PRequestMessage {

	// 有新文件的目录
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 100)
	private String fileDir;

	public String getFileDir() {
		return fileDir;
	}
}
