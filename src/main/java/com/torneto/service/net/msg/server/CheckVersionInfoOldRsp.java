/*
 * Reply with app and terminal version data: primary and secondary app versions, an app download
 * URL, a terminal version, its download URL and an upgrade log. Each string is annotated with
 * length 80. The DefinitionOrder values run from 1 to 5 and then 7.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class CheckVersionInfoOldRsp extends ServerResponseMessage {
	
	@DefinitionOrder(order = 1)
	private int appPrimaryVersion;
	@DefinitionOrder(order = 2)
	private int appSecondaryVersion;
	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 80)
	private String appDownloadURL;
	@DefinitionOrder(order = 4)
	private int termVersion;
	@DefinitionOrder(order = 5)
	@VarStringAnnotation(length = 80)
	private String termDownloadURL;
	/**
	 * Ordered 7, after termDownloadURL at 5; no field in this class uses order 6.
	 */
	@DefinitionOrder(order = 7)
	@VarStringAnnotation(length = 80)
	private String termUpgradeLog;
	
	public int getAppPrimaryVersion() {
		return appPrimaryVersion;
	}
	/**
	 * The parameter names drop the app prefix, but these setters write the app version fields.
	 */
	public void setAppPrimaryVersion(int primaryVersion) {
		this.appPrimaryVersion = primaryVersion;
	}
	
	public int getAppSecondaryVersion() {
		return appSecondaryVersion;
	}
	public void setAppSecondaryVersion(int secondaryVersion) {
		this.appSecondaryVersion = secondaryVersion;
	}
	
	public String getAppDownloadURL() {
		return appDownloadURL;
	}
	public void setAppDownloadURL(String url) {
		this.appDownloadURL = url;
	}
	
	public int getTermVersion() {
		return termVersion;
	}
	public void setTermVersion(int termVersion) {
		this.termVersion = termVersion;
	}
	
	public String getTermDownloadURL() {
		return termDownloadURL;
	}
	public void setTermDownloadURL(String url) {
		this.termDownloadURL = url;
	}
	public String getTermUpgradeLog() {
		return termUpgradeLog;
	}
	public void setTermUpgradeLog(String termUpgradeLog) {
		this.termUpgradeLog = termUpgradeLog;
	}
	
}
