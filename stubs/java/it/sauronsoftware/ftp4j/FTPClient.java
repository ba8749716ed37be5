// Stands in for ftp4j's FTPClient: hands the FTP work to commons-net's FTPClient (passive mode, binary type).
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
    /** The data connection stream of the running transfer, closed by abortCurrentDataTransfer. */
    private volatile Closeable dataStream = null;
    private volatile boolean aborted = false;

    /**
     * Connects to port "ftp4j.port" (system property, default 2121: a port the stand-in terminal
     * can serve without root) of host. Returns the server's welcome lines.
     */
    public String[] connect(String host) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        try {
            client.connect(host, Integer.getInteger("ftp4j.port", 2121));
        } catch (MalformedServerReplyException e) {
            throw new FTPIllegalReplyException(e.getMessage());
        }
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
        client.enterLocalPassiveMode();
        return client.getReplyStrings();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Closes the control connection; with sendQuitCommand the server first gets QUIT.
     */
    public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        try {
            if (sendQuitCommand) {
                client.logout();
            }
        } finally {
            client.disconnect();
        }
    }

    public void login(String username, String password) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        check(client.login(username, password));
        check(client.setFileType(FTP.BINARY_FILE_TYPE));
    }

    public void changeDirectory(String path) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        check(client.changeWorkingDirectory(path));
    }

    public void deleteFile(String path) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        check(client.deleteFile(path));
    }

    public void rename(String oldPath, String newPath) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        check(client.rename(oldPath, newPath));
    }

    /**
     * Asks the server with SIZE.
     */
    public long fileSize(String path) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        String size = client.getSize(path);
        check(size != null);
        try {
            return Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            throw new FTPIllegalReplyException(client.getReplyString());
        }
    }

    /**
     * Lists the current directory (LIST).
     */
    public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException,
            FTPException {
        org.apache.commons.net.ftp.FTPFile[] files = client.listFiles();
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
        FTPFile[] result = new FTPFile[files.length];
        for (int i = 0; i < files.length; ++i) {
            result[i] = new FTPFile(files[i].getName());
        }
        return result;
    }

    public void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException {
        try (OutputStream out = new FileOutputStream(localFile)) {
            InputStream in = client.retrieveFileStream(remoteFileName);
            check(in != null);
            transfer(in, out, in, listener);
        }
    }

    /**
     * Stores the stream under fileName, skipping streamOffset bytes of it and asking the server
     * to restart at restartAt (REST) when that is not 0. The stream is left open.
     */
    public void upload(String fileName, InputStream inputStream, long restartAt, long streamOffset,
                       FTPDataTransferListener listener) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        inputStream.skip(streamOffset);
        client.setRestartOffset(restartAt);
        OutputStream out = client.storeFileStream(fileName);
        check(out != null);
        transfer(inputStream, out, out, listener);
    }

    /**
     * Closes the running transfer's data connection; with sendAbortCommand the server also gets
     * ABOR. The transfer then reports aborted and throws FTPAbortedException.
     */
    public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException,
            FTPIllegalReplyException {
        aborted = true;
        Closeable data = dataStream;
        if (data != null) {
            data.close();
        }
        if (sendAbortCommand) {
            client.abort();
        }
    }

    /**
     * Copies in to out; data is the side that is the data connection. The server's closing reply
     * is read even after a broken transfer, so the control connection stays in step.
     */
    private void transfer(InputStream in, OutputStream out, Closeable data, FTPDataTransferListener listener)
            throws IOException, FTPException, FTPDataTransferException, FTPAbortedException {
        aborted = false;
        dataStream = data;
        IOException error = null;
        if (listener != null) {
            listener.started();
        }
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                if (listener != null) {
                    listener.transferred(n);
                }
            }
            data.close();
        } catch (IOException e) {
            error = e;
            try {
                data.close();
            } catch (IOException ignored) {
            }
        } finally {
            dataStream = null;
        }
        boolean replied = false;
        try {
            replied = client.completePendingCommand();
        } catch (IOException e) {
            error = error == null ? e : error;
        }
        if (error != null && aborted) {
            if (listener != null) {
                listener.aborted();
            }
            throw new FTPAbortedException(error.getMessage());
        }
        if (error != null || !replied) {
            if (listener != null) {
                listener.failed();
            }
            if (error != null) {
                throw new FTPDataTransferException(error.getMessage());
            }
            check(false);
        }
        if (listener != null) {
            listener.completed();
        }
    }

    /**
     * Turns a refused command into FTPException with the server's reply.
     */
    private void check(boolean succeeded) throws FTPException {
        if (!succeeded) {
            throw new FTPException(String.valueOf(client.getReplyString()).trim());
        }
    }
}
