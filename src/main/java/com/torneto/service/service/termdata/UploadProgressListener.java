/*
 * Callbacks for one transfer's start, byte progress and result, each naming the remote side.
 */
package com.torneto.service.service.termdata;

public interface UploadProgressListener {
    void started(String remote);
    void transferred(String remote, int bytesLastTransferred,
                            int bytesTotalTransferred);
    void completed(String remote, boolean success);
}
