package com.torneto.service.service.termdata;

/**
 * 
 * 视频下载进度监听
 * 
 */
public interface DownloadProgressListener {

	// 开始下载前调用
	void started(String remoteFilePath);

	/**
	 * 下载过程中调用
	 * 
	 * @param remoteFilePath
	 *            文件
	 * @param persent
	 *            %数
	 * @param kps
	 *            速度
	 */
	void transferred(String remoteFilePath, int persent, int kps);

	/**
	 * 下载完成后调用
	 * 
	 * @param remoteFilePath
	 *            文件
	 * @param success
	 *            是否成功
	 * @param errorMsg
	 *            失败原因
	 */
	void completed(String remoteFilePath, boolean success, String errorMsg);

}
