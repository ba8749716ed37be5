/*
 * Asks for the media format of either the stream being monitored now (type 0) or a stored file for
 * playback (type 1), whose path is in fileDir.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 获取终端媒体格式
 * 该请求消息对应的终端响应消息为：GetMediaFormatRsp
 *
 */
public class GetMediaFormatReq extends P2PRequestMessage {

	// 监视媒体
	public final static byte TYPE_MONITOR = 0;
	
	// 回放媒体
	public final static byte TYPE_PLAY_BACK = 1;
	
	@DefinitionOrder(order = 1)
	// (1字节无符号数) 0x00	监视媒体（当前监视的图像的格式）0x01	回放媒体
	private byte type;
	
	/**
	 * Order 2 follows the type byte; the annotation sets a string length of 100.
	 */
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 100)
	// 文件路径
	private String fileDir;
	
	/**
	 * Leaves type at 0, which equals TYPE_MONITOR, and fileDir null.
	 */
	public GetMediaFormatReq(){
		
	}
	
	/**
	 * Sets both fields at once; neither the type nor the path length is checked.
	 */
	public GetMediaFormatReq(byte type, String fileDir) {
		this.type = type;
		this.fileDir = fileDir;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getFileDir() {
		return fileDir;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}
	
	
}
