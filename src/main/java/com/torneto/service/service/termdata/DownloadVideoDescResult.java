package com.torneto.service.service.termdata;

/**
 * Holds the local thumbnail path and GPS file path produced for one video.
 */
public class DownloadVideoDescResult {
	private String localThumbnailPath;
	private String localGPSPath;

	/**
	 * Sets both paths through the setters, and either one may be null.
	 */
	public DownloadVideoDescResult(String localThumbnailPath,
			String localGPSPath) {
		setLocalThumbnailPath(localThumbnailPath);
		setLocalGPSPath(localGPSPath);
	}

	public void setLocalGPSPath(String localGPSPath) {
		this.localGPSPath = localGPSPath;
	}

	public String getLocalGPSPath() {
		return localGPSPath;
	}

	public void setLocalThumbnailPath(String localThumbnailPath) {
		this.localThumbnailPath = localThumbnailPath;
	}

	public String getLocalThumbnailPath() {
		return localThumbnailPath;
	}
}
