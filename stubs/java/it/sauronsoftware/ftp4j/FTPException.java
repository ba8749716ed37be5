// Stands in for ftp4j's FTPException: the server refused a command; the message is its reply.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

    public FTPException(String message) {
        super(message);
    }
}
