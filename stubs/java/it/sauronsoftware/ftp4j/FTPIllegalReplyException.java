// Stands in for ftp4j's FTPIllegalReplyException: a reply the server sent could not be understood.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

    public FTPIllegalReplyException(String message) {
        super(message);
    }
}
