package com.torneto.service.net.msg.term;

/**
 * 手机收到终端升级校验结果（UpgradeTermReqAfter20）后发出的响应
 */
public class UpgradeTermRspAfter20 extends P2PResponseMessage {
}
