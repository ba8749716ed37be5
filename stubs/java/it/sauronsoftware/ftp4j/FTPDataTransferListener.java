// Stands in for ftp4j's FTPDataTransferListener: progress and outcome of one download or upload.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
