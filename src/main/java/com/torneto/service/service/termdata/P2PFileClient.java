package com.torneto.service.service.termdata;

import com.torneto.service.net.P2PClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.DeleteFileReq;
import com.torneto.service.net.msg.term.DeleteFileRsp;
import com.torneto.service.net.msg.term.RDTDownloadReq;
import com.torneto.service.net.msg.term.RDTDownloadRsp;
import com.torneto.service.service.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * P2P文件客户端
 * 目前只实现RDT下载文件、删除文件和查询文件大小，未实现其他操作
 */
public class P2PFileClient extends NetFileClient {

    /**
     * The client is looked up on every call rather than cached. A null client makes each operation
     * throw IllegalStateException.
     */
    private P2PClient getP2PClient() {
        return Service.getInstance().getP2PClient();
    }

    @Override
    public List<String> listFileNames(String remoteDir) {
        return null;
    }

    @Override
    protected void innerDownload(String remoteFilePath, File localFile
            , NetFileTransferListener listener) throws IOException, IllegalStateException {
        // This starts false, so an exception thrown anywhere below still reports a failed transfer
        // to the listener in the finally block.
        boolean downloadResult = false;
        if (null != listener) {
            listener.started();
        }
        try {
            P2PClient p2pClient = getP2PClient();
            if (null == p2pClient) {
                throw new IllegalStateException("P2PClient is null");
            }

            // 获得RDT的服务器通道
            RDTDownloadRsp downloadRsp = requestDownload(remoteFilePath, false);

            // 打开RDT客户端
            P2PClient.RDTClient rdtClient = p2pClient.createRDTClient(downloadRsp.getIotcChannelId());
            // The RDT channel id comes from a request sent with justQuerySize false. If the open
            // fails, the method throws before the local file is created.
            boolean result = rdtClient.open();
            if (!result) {
                throw new IOException("open RDTClient fail");
            }

            // 从RDT读取文件内容，然后保存到本地文件
            InputStream input = rdtClient.getInputStream();
            FileOutputStream fileOutput = null;
            byte[] buf = new byte[1024];
            int readNum, sum = 0;
            try {
                fileOutput = new FileOutputStream(localFile);
                // Each chunk is reported to the listener as its own byte count, not as a running
                // total. sum keeps the total for the size check.
                while ((readNum = input.read(buf)) != -1) {
                    sum += readNum;
                    fileOutput.write(buf, 0, readNum);
                    if (null != listener) {
                        listener.transferred(readNum);
                    }
                }
            } finally {
                // The local file is closed even when a read or write throws.
                try {
                    if (null != fileOutput) {
                        fileOutput.close();
                    }
                } finally {
                    rdtClient.close();
                }
            }

            // 下载完成或失败
            if (sum == downloadRsp.getFileSize()) {
                downloadResult = true;
            } else {
                downloadResult = false;
            }

            // Success means the bytes read up to end of stream equal the size in the response. For
            // example, 1000 expected and 900 read throws "expected bytes:1000, receive bytes:900".
            if (!downloadResult) {
                throw new IOException(String.format(Locale.getDefault()
                        , "expected bytes:%d, receive bytes:%d"
                        , downloadRsp.getFileSize(), sum));
            }
        } finally {
            // completed runs exactly once after started, whether the download finished or threw.
            if (null != listener) {
                listener.completed(downloadResult);
            }
        }
    }

    @Override
    protected void innerUpload(File localFile, String remoteFilePath
            , NetFileTransferListener listener) throws IOException, IllegalStateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void abort() {

    }

    @Override
    protected void innerDelete(String remoteFilePath) throws IOException, IllegalStateException {
        // 发送DeleteFileReq请求
        P2PClient p2pClient = getP2PClient();
        if (null == p2pClient) {
            throw new IllegalStateException("P2PClient is null");
        }

        DeleteFileReq deleteReq = new DeleteFileReq();
        deleteReq.setFilePath(remoteFilePath);
        MPlanetMessage rsp = p2pClient.sendRequest(deleteReq);
        // A null response also fails here, because instanceof is false for null.
        if (!(rsp instanceof DeleteFileRsp)) {
            throw new IOException(String.format(Locale.getDefault(), "receive DeleteFileRsp fail"));
        }

        DeleteFileRsp deleteRsp = (DeleteFileRsp) rsp;
        // Only result 0 counts as success. Any other code is put into the exception message.
        if (deleteRsp.getResult() != 0) {
            throw new IOException(String.format(Locale.getDefault(), "receive DeleteFileRsp, result:%d", deleteRsp.getResult()));
        }
    }

    @Override
    protected void innerRename(String oldPath, String newPath) throws IOException, IllegalStateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean fileExists(String remoteFilePath) {
        return false;
    }

    @Override
    public long fileSize(String remoteFilePath) throws IOException, IllegalStateException {
        RDTDownloadRsp downloadRsp = requestDownload(remoteFilePath, true);
        return downloadRsp.getFileSize();
    }

    /**
     * Shared by download and size query. Callers only ever get a response that is an
     * RDTDownloadRsp with result 0; anything else becomes an IOException.
     */
    private RDTDownloadRsp requestDownload(String remoteFilePath, boolean justQuerySize) throws IOException, IllegalStateException {
        P2PClient p2pClient = getP2PClient();
        if (null == p2pClient) {
            throw new IllegalStateException("P2PClient is null");
        }

        RDTDownloadReq downloadReq = new RDTDownloadReq();
        downloadReq.setFilePath(remoteFilePath);
        // With true, only the file size in the response is used and no RDT channel is opened.
        downloadReq.setJustQuerySize(justQuerySize);
        MPlanetMessage rsp = p2pClient.sendRequest(downloadReq);
        if (!(rsp instanceof RDTDownloadRsp)) {
            throw new IOException(String.format(Locale.getDefault(), "receive RDTDownloadRsp fail"));
        }

        RDTDownloadRsp downloadRsp = (RDTDownloadRsp) rsp;
        if (downloadRsp.getResult() != 0) {
            throw new IOException(String.format(Locale.getDefault(), "receive downloadRsp, result:%d", downloadRsp.getResult()));
        }

        return downloadRsp;
    }
}
