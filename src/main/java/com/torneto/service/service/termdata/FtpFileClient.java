/*
 * Implements the network file operations over FTP with the ftp4j client. One FTPClient is cached
 * and reused. Before each operation, prepareFtpClient checks that the connection is alive by
 * changing into a working directory, and it reconnects if that check fails. Download, delete,
 * rename and size queries work from the root directory "/". Upload changes into the parent
 * directory of the target path. ftp4j protocol and transfer exceptions are rethrown as IOException
 * that carries only the message, which the NetFileClient wrappers then turn into false results.
 */
package com.torneto.service.service.termdata;

import com.torneto.service.util.Logger;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FtpFileClient extends NetFileClient {

	public static final String DEFAULT_WORK_DIR = "/";

	private String ip;
	/**
	 * Replaced only after a new connection is fully ready, so on a failed reconnect it keeps its
	 * old value.
	 */
	private FTPClient ftpClient = null;

	public FtpFileClient(String ip) {
		this.ip = ip;
	}

	private void prepareFtpClient(String workDir)
			throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		boolean reconnect = true;
		// The loop body runs exactly once. Any exception from changeDirectory, including one from
		// a dropped connection, leaves reconnect true.
		do {
			try {
				if (ftpClient != null) {
					// 如果连接已打开，执行到这里，将不会产生异常
					ftpClient.changeDirectory(workDir);
					reconnect = false;
				}
			} catch (Exception e) {
				Logger.error("FtpClient is closed, reconnect...");
			}
		} while (false);

		if (reconnect) {
			// Reaching this point needs both no usable connection and a known server address.
			if (ip == null) {
				throw new IllegalStateException("Ftp server ip unknown");
			}

			FTPClient client = new FTPClient();
			boolean ready = false;
			try {
				client.connect(ip);
				// Logs in with an empty user name and an empty password.
				client.login("", "");
				client.changeDirectory(workDir);
				ready = true;
			} finally {
				// If connect, login or changeDirectory throws, the half-built client is closed and
				// the exception propagates to the caller.
				if (!ready) {
					disconnectQuietly(client);
				}
			}
			// The old client is closed only after the new one is ready.
			if (ftpClient != null) {
				disconnectQuietly(ftpClient);
			}
			ftpClient = client;
		}
	}

	private static void disconnectQuietly(FTPClient client) {
		try {
			if (client.isConnected()) {
				// Passing false closes the connection without sending QUIT to the server. Errors
				// here are swallowed because the client is being thrown away.
				client.disconnect(false);
			}
		} catch (Exception e) {
		}
	}

	private void prepareFtpClient() throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		prepareFtpClient(DEFAULT_WORK_DIR);
	}

	@Override
	public List<String> listFileNames(String remoteDir) {
		// Returns the names of the entries in remoteDir, or null on any failure, including a
		// failed connection.
		try {
			List<String> list = new ArrayList<String>();
			prepareFtpClient(remoteDir);
			FTPFile[] ftpfiles = ftpClient.list();
			for (FTPFile ftp : ftpfiles) {
				list.add(ftp.getName());
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void innerDownload(String remoteFilePath, File localFile,
			NetFileTransferListener listener) throws IOException,
			IllegalStateException {
		try {
			prepareFtpClient();

			ListenerAdapter listenFilter = null;
			if (listener != null) {
				listenFilter = new ListenerAdapter(listener);
			}
			// With a null listener, ftp4j receives null and the download runs without progress
			// callbacks.
			ftpClient.download(remoteFilePath, localFile, listenFilter);
		} catch (FTPIllegalReplyException e) {
			throw new IOException(e.getMessage());
		} catch (FTPException e) {
			throw new IOException(e.getMessage());
		} catch (FTPDataTransferException e) {
			throw new IOException(e.getMessage());
		} catch (FTPAbortedException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected void innerUpload(File localFile, String remoteFilePath,
			NetFileTransferListener listener) throws IOException,
			IllegalStateException {
		try {
			// Splits the target path into a directory and a name. For example, /videos/a.mp4.tmp
			// gives working directory /videos and upload name a.mp4.tmp.
			File remoteFile = new File(remoteFilePath);
			String workDir = remoteFile.getParent();
			prepareFtpClient(workDir);

			ListenerAdapter listenFilter = null;
			if (listener != null) {
				listenFilter = new ListenerAdapter(listener);
			}

			InputStream input = new FileInputStream(localFile);
			try {
				// The two zero offsets upload the whole stream from its start. The finally block
				// closes the local stream whether or not the upload succeeds.
				ftpClient.upload(remoteFile.getName(), input, 0, 0, listenFilter);
			} finally {
				input.close();
			}
		} catch (FTPIllegalReplyException e) {
			throw new IOException(e.getMessage());
		} catch (FTPException e) {
			throw new IOException(e.getMessage());
		} catch (FTPDataTransferException e) {
			throw new IOException(e.getMessage());
		} catch (FTPAbortedException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected void innerDelete(String remoteFilePath) throws IOException,
			IllegalStateException {
		try {
			prepareFtpClient();
			ftpClient.deleteFile(remoteFilePath);
		} catch (FTPIllegalReplyException e) {
			throw new IOException(e.getMessage());
		} catch (FTPException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected void innerRename(String oldPath, String newPath)
			throws IOException, IllegalStateException {
		try {
			prepareFtpClient();
			ftpClient.rename(oldPath, newPath);
		} catch (FTPIllegalReplyException e) {
			throw new IOException(e.getMessage());
		} catch (FTPException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public boolean fileExists(String remoteFilePath) {
		// Existence means only that the SIZE query succeeds. Any failure, including a connection
		// error, is reported as false.
		boolean exist = false;
		try {
			fileSize(remoteFilePath);
			exist = true;
		} catch (Exception e) {
		}
		return exist;
	}

	@Override
	public long fileSize(String remoteFilePath) throws IOException,
			IllegalStateException {
		try {
			prepareFtpClient();
			return ftpClient.fileSize(remoteFilePath);
		} catch (FTPIllegalReplyException e) {
			throw new IOException(e.getMessage());
		} catch (FTPException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void abort() {

		if (ftpClient != null) {
			try {
				// Interrupts the transfer running on the cached client. The listener adapter calls
				// this when the user listener returns false.
				ftpClient.abortCurrentDataTransfer(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bridges ftp4j transfer events to a NetFileTransferListener. A false return from started or
	 * transferred aborts the transfer. A normal finish reports success, and both abort and failure
	 * report completed(false).
	 */
	private class ListenerAdapter implements FTPDataTransferListener {

		private NetFileTransferListener userListener = null;

		public ListenerAdapter(NetFileTransferListener userListener) {
			this.userListener = userListener;
		}

		@Override
		public void started() {
			if (!userListener.started()) {
				FtpFileClient.this.abort();
			}
		}

		@Override
		public void transferred(int length) {
			if (!userListener.transferred(length)) {
				FtpFileClient.this.abort();
			}
		}

		@Override
		public void completed() {
			userListener.completed(true);
		}

		@Override
		public void aborted() {
			userListener.completed(false);
		}

		@Override
		public void failed() {
			userListener.completed(false);
		}
	}
}
