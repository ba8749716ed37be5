/*
 * Callback that receives the local paths of a video's downloaded thumbnail and GPS file.
 */
package com.torneto.service.service.termdata;

public interface DownloadVideoDescListener {
	                 // 缩略图     //GPS文件
	void notifyResult(String localThumbnailPath, String localGPSPath);
}
