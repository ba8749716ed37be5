package com.torneto.service.service.result;

/** 主动取消直播资源服务器返回结果信息 */
public class CancelLiveTelecastResult extends LiveTelecastResult {
	// 暂时没有参数
}
