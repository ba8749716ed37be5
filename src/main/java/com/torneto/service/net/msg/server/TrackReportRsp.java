package com.torneto.service.net.msg.server;

/**
 * 轨迹上报响应
 *
 * @ClassName TrackReportRsp
 */
public class TrackReportRsp extends HttpResponseMessage {
}
