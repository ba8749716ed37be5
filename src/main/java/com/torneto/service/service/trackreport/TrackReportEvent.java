package com.torneto.service.service.trackreport;

import com.torneto.service.service.ServiceEvent;

public class TrackReportEvent extends ServiceEvent {
	
	/**
	 * Kinds of events that TrackReportManager emits through Service.
	 */
	public static  enum TrackReportEventType {
		HAS_NEW_DATA,     /* has new data  			*/
		PARSER_FINISH,    /* parser   finished        */
		CHANGE_TERM,	  /* change selected term     */
	}

	
	private TrackReportEventType eventType;
	/**
	 * Index of the report in the manager's list. Tasks queued without an explicit position carry
	 * 0.
	 */
	private int position;
	public TrackReportEvent() {
	}
	public void setEventType(TrackReportEventType eventType) {
		this.eventType = eventType;
	}
	public TrackReportEventType getEventType() {
		return eventType;
	}
	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}
	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	

	
}
