package com.torneto.service.service.param;

import com.torneto.service.service.ServiceParam;

public class FormatTFCardParam extends ServiceParam {

	/**
	 * 等待终端格式化结果通知（FormatTFCardNotifyReq）的最长时间，单位毫秒
	 */
	private long timeout;

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}
}
