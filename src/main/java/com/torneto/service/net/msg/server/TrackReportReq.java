package com.torneto.service.net.msg.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 轨迹上报列表请求, sent as XML; ServerClient fills in the session before sending.
 */
@XStreamAlias("Miao")
public class TrackReportReq extends HttpRequestMessage {
	private String session;

	public void setSession(String session) {
		this.session = session;
	}
}
