/*
 * Root object that XStream fills from the track report list response. The records element carries
 * the reports, and the Tag flag must be true for the manager to use them.
 */
package com.torneto.service.service.trackreport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Miao")
public class TrackReportDetail {
	@XStreamAlias("records")
	private TrackReports trackReports;

	@XStreamAlias("Tag")
	private boolean tag;

	public TrackReports getTrackReports() {
		return trackReports;
	}

	public void setTrackReports(TrackReports trackReports) {
		this.trackReports = trackReports;
	}

	public boolean isTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}

}
