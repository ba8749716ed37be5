package com.torneto.service.net.msg.server;

/**
 * 查询最新的app版本信息和设备固件版本信息
 *
 */
public class CheckVersionInfoOldReq extends ServerRequestMessage {
}
