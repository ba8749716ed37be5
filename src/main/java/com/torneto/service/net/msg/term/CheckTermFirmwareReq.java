package com.torneto.service.net.msg.term;

/**
 * 此请求消息是手机检查终端是否有固件更新
 *
 */
public class CheckTermFirmwareReq extends P2PRequestMessage {
}
