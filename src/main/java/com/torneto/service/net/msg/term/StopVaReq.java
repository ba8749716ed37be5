package com.torneto.service.net.msg.term;

/**
 * IC车辆报警，停止，请求
 */
public class StopVaReq extends P2PRequestMessage {
}
