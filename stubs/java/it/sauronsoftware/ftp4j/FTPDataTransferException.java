// Stands in for ftp4j's FTPDataTransferException: a data transfer broke off.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(String message) {
        super(message);
    }
}
