/*
 * Plain holder for the service URLs that ConfigurationManager fills from the server's JSON with
 * Gson, so each field name doubles as the JSON key it is read from. Some fields have two accessor
 * pairs under different names that read and write the same field. No accessor validates or
 * normalizes its value.
 */
package com.torneto.service.service;

public class Configuartion {

	private String dataapi_url;
	private String dataapi_url_new;
	private String upload_url;
	private String video_share_url;
	private String appshow_url;
	private String pay_url;
	private String trackmap_url;
	private String rail_url;
	
	public String getVideo_share_url() {
		return video_share_url;
	}
	public void setVideo_share_url(String video_share_url) {
		this.video_share_url = video_share_url;
	}
	public String getDataapi_url_new() {
		return dataapi_url_new;
	}
	public void setDataapi_url_new(String dataapi_url_new) {
		this.dataapi_url_new = dataapi_url_new;
	}
	public String getUpload_url() {
		return upload_url;
	}
	public void setUpload_url(String upload_url) {
		this.upload_url = upload_url;
	}
	/**
	 * Alias of getVideo_share_url: both read video_share_url, so a value set through either pair
	 * shows in both.
	 */
	public String getShareURL() {
		return this.video_share_url;
	}

	public void setShareURL(String shareURL) {
		this.video_share_url = shareURL;
	}

	/**
	 * The recharge accessors store into pay_url; there is no getter named after that field.
	 */
	public String getRechargeURL() {
		return this.pay_url;
	}

	public void setRechargeURL(String rechargeURL) {
		this.pay_url = rechargeURL;
	}

	public String getTrackMapURL() {
		return this.trackmap_url;
	}

	public void setTrackMapURL(String trackMapURL) {
		this.trackmap_url = trackMapURL;
	}

	public void setAppshowURL(String appShowURL) {
		this.appshow_url = appShowURL;
	}

	public String getAppShowURL() {
		return this.appshow_url;
	}
	
	public String getDataapi_url() {
		return dataapi_url;
	}

	public void setDataapi_url(String dataapi_url) {
		this.dataapi_url = dataapi_url;
	}

	public String getRail_url() {
		return rail_url;
	}

	public void setRail_url(String rail_url) {
		this.rail_url = rail_url;
	}

}
