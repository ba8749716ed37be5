/*
 * Common base for server messages, holding the message id, session id, request sequence number,
 * payload length and encryption flag. toString renders any subclass by reflection, listing fields
 * class by class from this class down to the concrete type.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.ReflectExtUtil;

import java.lang.reflect.Field;

public class ServerMessage extends MPlanetMessage {
	/**
	 * The encryption field defaults to 1, ENCRYPT_AES, so a new message is flagged encrypted until
	 * setEncryption is given 0. These constants are int and need a byte cast there.
	 */
	public static final int ENCRYPT_NONE = 0;
	public static final int ENCRYPT_AES = 1;

	// 消息ID
	@DefinitionOrder(order = 1)
	private long msgId;

	/**
	 * 会话ID
	 */
	@DefinitionOrder(order = 2)
	private long sessionId;

	// 请求序列号
	@DefinitionOrder(order = 3)
	private long reqSequenceNum;

	// 消息负载部分的长度
	@DefinitionOrder(order = 4)
	private long msgLength = 0;

	/**
	 * 加密标记 0：不加密 1：普通加密
	 */
	@DefinitionOrder(order = 5)
	private byte encryption = 1;

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public long getReqSequenceNum() {
		return reqSequenceNum;
	}

	public void setReqSequenceNum(long reqSequenceNum) {
		this.reqSequenceNum = reqSequenceNum;
	}

	public long getMsgLength() {
		return msgLength;
	}

	public void setMsgLength(long msgLength) {
		this.msgLength = msgLength;
	}

	public byte getEncryption() {
		return encryption;
	}

	public void setEncryption(byte encryption) {
		this.encryption = encryption;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		Class<?> msgClass = this.getClass();
		// The output looks like "Name: [msgId:5, sessionId:0, ..., ]", with a trailing comma and
		// space before the bracket.
		buf.append(msgClass.getName() + ": [");

		recursivePrintElements(msgClass, buf);

		buf.append("]");
		return buf.toString();
	}

	

	/**
	 * 递归输出父类及本类的字段
	 */
	private void recursivePrintElements(Class<?> msgClass, StringBuffer buf) {
		Class<?> fatherClass = msgClass.getSuperclass();
		// The chain stops at MPlanetMessage, whose fields are not printed. Recursing before the
		// loop puts each parent's fields ahead of the child's.
		if (!fatherClass.equals(MPlanetMessage.class)) {
			recursivePrintElements(fatherClass, buf);
		}

		for (Field field : ReflectExtUtil.getDeclaredSortedFileds(msgClass)) {
			field.setAccessible(true);
			try {
				buf.append(field.getName() + ":" + field.get(this) + ", ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}



	}
}
