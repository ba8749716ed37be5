package com.torneto.service.net.msg.term;

/**
 * 终端升级（固件），请求
 */
public class UpgradeTermReqBefore20 extends P2PRequestMessage {
}
