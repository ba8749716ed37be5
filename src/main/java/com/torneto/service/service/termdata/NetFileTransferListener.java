package com.torneto.service.service.termdata;

/**
 * Transfer callbacks. Returning false from started or transferred asks the client to abort the
 * transfer.
 */
public interface NetFileTransferListener {

	public boolean started();

	public boolean transferred(int length);

	public boolean transferred(int persent, int kps);

	// success参数标识是否成功
	public void completed(boolean success);
}
