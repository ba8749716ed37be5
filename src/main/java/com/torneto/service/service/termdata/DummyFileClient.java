/*
 * Network file client for when there is no connection. Every transfer, delete, rename, existence
 * check and size query throws IllegalStateException with ALERT_INFO. The boolean download, upload,
 * delete and rename methods inherited from NetFileClient catch that exception and return false.
 * abort does nothing, and listFileNames returns null.
 */
package com.torneto.service.service.termdata;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DummyFileClient extends NetFileClient {

	public static final String ALERT_INFO = "No connection, cancel net file operation";

	@Override
	protected void innerDownload(String remoteFilePath, File localFile,
			NetFileTransferListener listener) throws IOException,
			IllegalStateException {
		throw new IllegalStateException(ALERT_INFO);
	}

	@Override
	protected void innerUpload(File localFile, String remoteFilePath,
			NetFileTransferListener listener) throws IOException,
			IllegalStateException {
		throw new IllegalStateException(ALERT_INFO);
	}

	@Override
	protected void innerDelete(String remoteFilePath) throws IOException,
			IllegalStateException {
		throw new IllegalStateException(ALERT_INFO);
	}

	@Override
	protected void innerRename(String oldPath, String newPath)
			throws IOException, IllegalStateException {
		throw new IllegalStateException(ALERT_INFO);
	}

	@Override
	public boolean fileExists(String remoteFilePath) {
		// Unlike the FTP client, this fileExists throws instead of returning false.
		throw new IllegalStateException(ALERT_INFO);
	}

	@Override
	public long fileSize(String remoteFilePath) throws IOException,
			IllegalStateException {
		throw new IllegalStateException(ALERT_INFO);
	}

	@Override
	public void abort() {
	}

	@Override
	public List<String> listFileNames(String remoteDir) {
		// Null is also what FtpFileClient returns when listing fails.
		return null;
	}

}
