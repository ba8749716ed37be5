package com.torneto.service.service.result;

/**
 * 加入直播的Result，与发起直播的结果相同，nickName为发起者的昵称
 */
public class JoinLiveTelecastResult extends StartLiveTelecastResult
{
}
