// Stands in for ftp4j's FTPAbortedException: a data transfer was aborted by abortCurrentDataTransfer.
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {

    public FTPAbortedException(String message) {
        super(message);
    }
}
