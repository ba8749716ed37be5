package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.service.data.UserInfoData;

/**
 * 获取用户个人信息
 *
 */
public class QueryUserInfoResult extends ServerMessageResult {

	/**
	 * Null until setUserInfoData is called; the getter returns it regardless of the result code.
	 */
	private UserInfoData userInfoData;

	public UserInfoData getUserInfoData() {
		return userInfoData;
	}

	public void setUserInfoData(UserInfoData userInfoData) {
		this.userInfoData = userInfoData;
	}
	
}
