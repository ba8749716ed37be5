package com.torneto.service.service.result;

/**
 * 处理加入直播的Result
 */
public class HandleJoinLiveTelecastResult extends StartLiveTelecastResult
{
}
