/*
 * Chooses which network file client to create. With no connection, create returns the client whose
 * operations always throw. In LAN mode, which needs an IP address, it returns an FTP client for
 * that IP. Otherwise it returns P2PFileClient. The no-argument constructor leaves noConnection
 * true, and the two-argument one sets it to false.
 */
package com.torneto.service.service.termdata;

public class NetFileClientBuilder {

	private boolean noConnection = true;
	private boolean isInLan = false;
	private String ip = null;

	public NetFileClientBuilder() {
	}

	public NetFileClientBuilder(boolean isInLan, String ip) {
		setInLan(isInLan);
		setIp(ip);
		setNoConnection(false);
	}

	public NetFileClient create() {
		NetFileClient fileClient;

		if (isNoConnection()) {
			fileClient = new DummyFileClient();
		} else if (isInLan()) {
			if (ip == null) {
				// LAN mode with a null IP is rejected when create is called, not when the builder
				// is configured.
				throw new IllegalStateException("in lan mode, ip is null");
			}
			fileClient = new FtpFileClient(ip);
		} else {
			fileClient = new P2PFileClient();
		}
		return fileClient;
	}

	public void setInLan(boolean isInLan) {
		this.isInLan = isInLan;
	}

	public boolean isInLan() {
		return isInLan;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return ip;
	}

	public boolean isNoConnection() {
		return noConnection;
	}

	public void setNoConnection(boolean noConnection) {
		this.noConnection = noConnection;
	}

}
