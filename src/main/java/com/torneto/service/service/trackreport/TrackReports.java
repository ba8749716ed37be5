/*
 * Holds the report list, which XStream reads from record_info elements placed directly inside
 * records, with no wrapping list element.
 */
package com.torneto.service.service.trackreport;

import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

public class TrackReports {
	@XStreamImplicit(itemFieldName = "record_info")
	private List<TrackReport> trackReportList;

	public List<TrackReport> getTrackReportList() {
		return trackReportList;
	}

	public void setTrackReportList(List<TrackReport> trackReportList) {
		this.trackReportList = trackReportList;
	}

}
