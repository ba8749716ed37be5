// Stands in for ftp4j's FTPFile: one entry of a directory listing.
package it.sauronsoftware.ftp4j;

public class FTPFile {

    private String name;

    public FTPFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
