/*
 * User profile reply, with fields in DefinitionOrder 1 to 6: a nickname annotated with length 41,
 * a sex byte, and one-byte switches for notifications and remote viewing. These are followed by a
 * gold count held as a long and a ThirdPartInfoString. The accessors store and return values
 * unchanged.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.type.ThirdPartInfoString;
import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class GetTextInformationRsp extends ServerResponseMessage {

	/**
	 * Compare isAcceptNotification with this; that field's own comment gives 0x00 for no.
	 */
	public static final byte ACCEPT = 0x01;
	
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 41)
	private String nickname;
	
	@DefinitionOrder(order = 2)
	private byte sex;			// 男： 0x00 女： 0x01
	
	@DefinitionOrder(order = 3)
	private byte isAcceptNotification;//推送接收：是 0x01 否 0x00
	
	@DefinitionOrder(order = 4)
	private byte isAcceptRemoteViewing;//远程可见性
	
	@DefinitionOrder(order = 5)
	private long gold;
	
	@DefinitionOrder(order = 6)
	private ThirdPartInfoString thirdPartInfoString;
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setSex(byte sex){
		this.sex = sex;
	}
	
	public byte getSex(){
		return sex;
	}
	
	public byte getIsAcceptNotification() {
		return isAcceptNotification;
	}
	public void setIsAcceptNotification(byte isAcceptNotification) {
		this.isAcceptNotification = isAcceptNotification;
	}
	public byte getIsAcceptRemoteViewing() {
		return isAcceptRemoteViewing;
	}
	public void setIsAcceptRemoteViewing(byte isAcceptRemoteViewing) {
		this.isAcceptRemoteViewing = isAcceptRemoteViewing;
	}
	
	public long getGold() {
		return gold;
	}
	public void setGold(long gold) {
		this.gold = gold;
	}
	
	public ThirdPartInfoString getThirdPartInfoString() {
		return thirdPartInfoString;
	}
	
	public void setThirdPartInfoString(ThirdPartInfoString thirdPartInfoString) {
		this.thirdPartInfoString = thirdPartInfoString;
	}

}
