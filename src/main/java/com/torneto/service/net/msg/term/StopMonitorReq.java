package com.torneto.service.net.msg.term;

/**
 * IC交互，停止监控，请求
 */
public class StopMonitorReq extends P2PRequestMessage {
}
