package com.torneto.service.service.result;

/**
 * 处理开始直播的Result
 */
public class HandleStartLiveTelecastResult extends LiveTelecastResult
{
}
