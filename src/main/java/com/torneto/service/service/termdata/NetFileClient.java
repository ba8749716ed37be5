/*
 * Base class for remote file clients. Subclasses implement the protected inner operations and the
 * queries, which throw on failure. The public download, fetch, upload, delete and rename methods
 * wrap them, print any exception and return a boolean. Transfers go through a temporary ".tmp"
 * name and are renamed only after they succeed, so a final path never holds a partial file. If a
 * listener is given, it is wrapped so that throttled progress percentages and speeds are added to
 * the raw byte counts.
 */
package com.torneto.service.service.termdata;

import com.torneto.service.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class NetFileClient {

	protected abstract void innerDownload(String remoteFilePath,
			File localFile, NetFileTransferListener listener)
			throws IOException, IllegalStateException;

	protected abstract void innerUpload(File localFile, String remoteFilePath,
			NetFileTransferListener listener) throws IOException,
			IllegalStateException;

	protected abstract void innerDelete(String remoteFilePath)
			throws IOException, IllegalStateException;

	protected abstract void innerRename(String oldPath, String newPath)
			throws IOException, IllegalStateException;

	public abstract boolean fileExists(String remoteFilePath);

	public abstract long fileSize(String remoteFilePath) throws IOException,
			IllegalStateException;

	public abstract void abort();

	/**
	 * Counts the bytes transferred and, at most about every 100 ms, reports a progress percentage
	 * and speed before it forwards each raw chunk count.
	 */
	private class NetFileTransferFilter implements NetFileTransferListener {

		private NetFileTransferListener userListener = null;
		private long fileSize = 0;
		private long downloadSize = 0;

		private long lastDownloadSize = 0;
		private long lastTime = 0;

		public NetFileTransferFilter(NetFileTransferListener userListener,
				long fileSize) {
			this.userListener = userListener;
			this.fileSize = fileSize;
		}

		@Override
		public boolean started() {
			lastTime = System.currentTimeMillis();
			return userListener.started();
		}

		@Override
		public boolean transferred(int length) {
			downloadSize += length;
			long currentTime = System.currentTimeMillis();
			if (currentTime > lastTime + 100) {
				// Percent is bytes so far times 100 divided by the total, truncated. For example,
				// 250000 of 1000000 bytes gives 25.
				int percent = (int) (downloadSize * 100 / fileSize);
				// Bytes moved since the last report scaled to a per-second rate. For example,
				// 50000 bytes over 200 ms gives 250000.
				int speed = (int) ((downloadSize - lastDownloadSize) * 1000 / (currentTime - lastTime));

				lastTime = currentTime;
				lastDownloadSize = downloadSize;

				boolean result = transferred(percent, speed);
				if (!result) {
					// A false from the progress report ends the call there, and the raw chunk
					// count is not forwarded.
					return false;
				}
			}
			return userListener.transferred(length);
		}

		@Override
		public boolean transferred(int percent, int kps) {
			return userListener.transferred(percent, kps);
		}

		@Override
		public void completed(boolean result) {
			userListener.completed(result);
		}
	}

	public abstract List<String> listFileNames(String remoteDir);

	public boolean download(String remoteFilePath, File localFile,
			NetFileTransferListener listener) {
		boolean result = false;

		do {
			// A file that already exists locally counts as downloaded, and the server is not
			// contacted.
			if (localFile.exists()) {
				result = true;
				break;
			}

			// 检查下载路径父路径是否存在
			File parentFile = localFile.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				Logger.log("%s doesn't exist, create it",
						parentFile.getAbsolutePath());
				parentFile.mkdirs();
			}

			File tmpFile = null;
			try {
				tmpFile = new File(localFile.getAbsolutePath() + ".tmp");

				NetFileTransferFilter listenFilter = null;
				// The remote size is queried even without a listener, so if the size query fails
				// the download fails.
				long fileSize = fileSize(remoteFilePath);
				if (listener != null) {
					listenFilter = new NetFileTransferFilter(listener, fileSize);
				}

				innerDownload(remoteFilePath, tmpFile, listenFilter);

				// 下载成功了，改文件名
				if (!tmpFile.renameTo(localFile)) {
					throw new IOException("fail to rename " + tmpFile.getAbsolutePath());
				}

				result = true;
			} catch (Exception e) {
				e.printStackTrace();

				if (tmpFile != null) {
					// Removes a partial temporary file after any failure, including a failed
					// rename.
					tmpFile.delete();
				}
			}
		} while (false);

		return result;
	}

	public boolean download(String remoteFilePath, File localFile) {
		return download(remoteFilePath, localFile, null);
	}

	public boolean fetch(String remoteFilePath, File localFile,
			NetFileTransferListener listener) {
		// The remote file is deleted only after a successful download, but that includes the case
		// where the local file already existed. The return value ignores whether the delete
		// worked.
		boolean result = download(remoteFilePath, localFile, listener);
		if (result) {
			delete(remoteFilePath);
		}
		return result;
	}

	public boolean fetch(String remoteFilePath, File localFile) {
		return fetch(remoteFilePath, localFile, null);
	}

	public boolean upload(File localFile, String remoteFilePath,
			NetFileTransferListener listener) {
		boolean result = false;

		do {
			try {
				if (!localFile.exists()) {
					Logger.log("local file doesn't exist:%s",
							localFile.getAbsolutePath());
					break;
				}

				// Deletes an existing remote file first, and stops with false if that delete
				// fails.
				if (fileExists(remoteFilePath)) {
					if (!delete(remoteFilePath)) {
						Logger.log("fail to delete remote file:%s",
								remoteFilePath);
						break;
					}
				}
				String tmpRemoteFilePath = remoteFilePath + ".tmp";

				NetFileTransferFilter listenFilter = null;
				if (listener != null) {
					listenFilter = new NetFileTransferFilter(listener,
							localFile.length());
				}

				// Uploads to remoteFilePath plus ".tmp" and then renames it. If the upload or
				// rename fails, the .tmp file is not removed from the server.
				innerUpload(localFile, tmpRemoteFilePath, listenFilter);
				innerRename(tmpRemoteFilePath, remoteFilePath);
				result = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);

		return result;
	}

	public boolean upload(File localFile, String remoteFilePath) {
		return upload(localFile, remoteFilePath, null);
	}

	public boolean delete(String remoteFilePath) {
		boolean result = false;

		do {
			try {
				innerDelete(remoteFilePath);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);

		return result;
	}

	public boolean rename(String oldPath, String newPath) {
		boolean result = false;

		do {
			try {
				innerRename(oldPath, newPath);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);

		return result;
	}
}
