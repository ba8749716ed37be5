package com.torneto.service.service.result;

/**
 * 发起直播的结果，nickName为对方的昵称
 */
public class StartLiveTelecastResult extends LiveTelecastResult {
	private String nickName;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
