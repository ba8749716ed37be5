package com.torneto.service.service.trackreport;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * One "record_info" item of the track report list. The first seven fields come from the server's
 * XML; the rest are filled in locally while the thumbnail and track file are downloaded.
 */
public class TrackReport {

	public enum ReportState {
		DOWNLOADING, // 正在下载轨迹文件
		EXIST_ON_LOCAL, // 轨迹文件已在本地
		DOWNLOAD_FAIL, // 下载失败
	}

	// 时间戳的字符串形式，列表按它排序
	@XStreamAlias("date")
	private String date;
	// 耗时
	@XStreamAlias("consume_time")
	private String consumeTime;
	// 里程，单位米
	@XStreamAlias("mileage")
	private String mileage;
	@XStreamAlias("start_point")
	private String startPoint;
	@XStreamAlias("end_point")
	private String endPoint;
	// 缩略图URL
	@XStreamAlias("thumbnail")
	private String thumbnail;
	// 轨迹文件（Coordinates的XML）URL
	@XStreamAlias("gps_address")
	private String gpsAddress;

	@XStreamOmitField
	private String thumbnailFilePath;
	@XStreamOmitField
	private String addressFilePath;
	@XStreamOmitField
	private Coordinates coordinates;
	// null until a download starts
	@XStreamOmitField
	private ReportState reportState;

	public String getDate() {
		return date;
	}

	public String getConsumeTime() {
		return consumeTime;
	}

	public String getMileage() {
		return mileage;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getGpsAddress() {
		return gpsAddress;
	}

	public String getThumbnailFilePath() {
		return thumbnailFilePath;
	}

	public void setThumbnailFilePath(String thumbnailFilePath) {
		this.thumbnailFilePath = thumbnailFilePath;
	}

	public void setAddressFilePath(String addressFilePath) {
		this.addressFilePath = addressFilePath;
	}

	public Coordinates getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(Coordinates coordinates) {
		this.coordinates = coordinates;
	}

	public ReportState getReportState() {
		return reportState;
	}

	public void setReportState(ReportState reportState) {
		this.reportState = reportState;
	}
}
