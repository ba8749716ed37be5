package com.torneto.service.service.termdata;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.net.util.MessageCodec;
import com.torneto.service.service.Service;
import com.torneto.service.service.user.UserData;
import com.torneto.service.util.Logger;
import com.lidroid.xutils.http.HttpHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Uploads a file on a background thread. It wraps the file in a temporary data file made of a
 * binary header, XML metadata and the file bytes, posts it, and reports through ResultHandler.
 */
public class SendTakeTool {
    public enum FailCode {
        CANCEL_BY_USER,                // 用户取消
        MAKE_DATA_FAIL,                // 生成待发送数据失败
        HTTP_FAIL,                    // HTTP请求失败
        PARSE_SERVER_RESPONSE_ERROR,    // 解析服务器HTTP响应错误
        SERVER_REJECT,                // 服务器拒绝接受数据
    }

    /**
     * Callbacks run on the worker thread, not on the caller's thread.
     */
    public interface ResultHandler {
        void onStartUpload();

        void onSucceed(String videoUrl);

        void onFailure(FailCode failCode);
    }

    private static final String NAMESPACE = null;
    private static final String CHARSET = "utf-8";

    private String sendType = "VOIC";               // 发送类型
    private File takeFile;                        // 待发送的文件
    private String filename;
    private String device_sn;
    private String url = "";
    private ResultHandler resultHandler = null;
    private boolean isCancelled = false;

    private HttpHandler<String> httpHandler = null;

    public SendTakeTool() {
        Logger.log("HTTP send take type:[%s]", sendType);
    }

    /**
     * The fields are assigned before start(), so the worker thread sees them. A later call
     * replaces them for any upload still running.
     */
    public void sendTake(File takeFile, String url, String filename, String device_sn,
                         ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        this.takeFile = takeFile;
        this.filename = filename;
        this.device_sn = device_sn;
        this.url = url;
        Logger.verbose("HTTP sendTake1");
        new Thread() {
            @Override
            public void run() {
                SendTakeTool.this.sendTake(SendTakeTool.this.takeFile, SendTakeTool.this.filename,
                        SendTakeTool.this.device_sn);
            }
        }.start();
    }

    /**
     * The current url is kept. An empty url is later replaced by the configured upload URL.
     */
    public void sendTake(File takeFile, String filename, String device_sn,
                         ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        this.takeFile = takeFile;
        this.filename = filename;
        this.device_sn = device_sn;
        Logger.verbose("HTTP sendTake2");
        new Thread() {
            @Override
            public void run() {
                SendTakeTool.this.sendTake(SendTakeTool.this.takeFile, SendTakeTool.this.filename,
                        SendTakeTool.this.device_sn);
            }
        }.start();
    }

    /**
     * Cancellation is checked once, after the data file is built and before posting.
     */
    private void sendTake(File takeFile, String filename, String device_sn) {
        File tmpDataFile = makeDataFile(takeFile, filename, device_sn);
        if (tmpDataFile == null) {
            notifyFail(FailCode.MAKE_DATA_FAIL);
            Logger.verbose("HTTP tmpDataFile==null");
            return;
        }
        if (!isCancelled) {
            Logger.verbose("HTTP post");
            post(tmpDataFile);
        } else {
            notifyFail(FailCode.CANCEL_BY_USER);
        }
    }

    private File makeDataFile(File takeFile, String fileName, String device_sn) {
        File tmpDataFile = null;
        // A null or missing input file returns null, which the caller reports as MAKE_DATA_FAIL.
        if (takeFile == null || !takeFile.exists()) {
            return tmpDataFile;
        }

        //------ 准备好临时数据文件所在路径
        String path = Environment.getExternalStorageDirectory().toString() + "/wav";
        File tmpFileDir = new File(path);
        if (!tmpFileDir.exists()) {
            tmpFileDir.mkdirs();
        }
        tmpFileDir.mkdirs();
        // The name is fixed, so each build deletes and replaces the previous take.dat.
        tmpDataFile = new File(tmpFileDir, "take.dat");
        if (tmpDataFile.exists()) {
            tmpDataFile.delete();
        }

        ServerClient serverClient = Service.getInstance().getServerClient();
        if (serverClient == null) {
            notifyFail(FailCode.HTTP_FAIL);
            Logger.verbose("HTTP serverClient = null");
            return null;
        }

        String name = "";
        if (Service.getInstance().getUserData() != null) {
            UserData userData = Service.getInstance().getUserData();
            name = userData.getUserName();
        }
        if (TextUtils.isEmpty(name)) {
            // 没有用户名的时候，就用annonymous
            name = "annonymous";
        }

        StringBuffer xmlStr = new StringBuffer();
        String session = serverClient.getSessionID() + "";
        // The header carries the UTF-8 byte count, not the character count. For example, a
        // two-character Chinese user name adds 6 bytes, not 2.
        int xmlLenInt = makeTmpXml(name, device_sn, session, fileName, takeFile.length(), xmlStr);
        if (xmlLenInt == 0) {
            return null;
        }
        String xmlStrBuffer = xmlStr.toString();

        BinaryOutputStream out = null;
        try {
            out = new BinaryOutputStream(new BufferedOutputStream(
                    new FileOutputStream(tmpDataFile)));
            // Layout: the type string, the unsigned XML length, the XML in UTF-8, then the raw
            // file bytes. The receiver relies on this order.
            out.writeString(sendType);
            out.writeUInt(xmlLenInt);
            out.writeString(xmlStrBuffer, CHARSET);
            out.writeFile(takeFile);
        } catch (Exception e) {
            e.printStackTrace();
            tmpDataFile = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return tmpDataFile;
    }

    /**
     * Returns 0 and appends nothing if serialization throws before the XML is complete.
     */
    private int makeTmpXml(String name, String device_sn, String session,
                           String fileName, long length, StringBuffer xmlStr) {
        int xmlLenInt = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlSerializer xmlSerializer = Xml.newSerializer();
        // The timestamp uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            xmlSerializer.setOutput(bos, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag(NAMESPACE, "upload");

            writeSimpleTag(xmlSerializer, "username", name);

            writeSimpleTag(xmlSerializer, "device_sn", device_sn);

            writeSimpleTag(xmlSerializer, "session", session);

            String curTime = sdf.format(new Date());
            writeSimpleTag(xmlSerializer, "timestamp", curTime);

            writeSimpleTag(xmlSerializer, "filename", fileName);

            // The type is always WAV, whatever the file holds.
            writeSimpleTag(xmlSerializer, "type", "WAV");

            String lengthStr = String.valueOf(length);
            writeSimpleTag(xmlSerializer, "length", lengthStr);

            xmlSerializer.endTag(NAMESPACE, "upload");

            xmlSerializer.endDocument();

            byte[] bt = bos.toByteArray();
            String str = new String(bt, "utf-8");
            xmlStr.append(str);
            xmlLenInt = bt.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlLenInt;
    }

    private void writeSimpleTag(XmlSerializer xmlSerializer, String tagName, String text)
            throws IllegalArgumentException, IllegalStateException, IOException {
        xmlSerializer.startTag(NAMESPACE, tagName);
        xmlSerializer.text(text);
        xmlSerializer.endTag(NAMESPACE, tagName);
    }

    private void post(File tmpDataFile) {
        try {
			// An empty url falls back to the configured upload URL when one is set.
			if (TextUtils.isEmpty(url) && Service.getInstance().getConfigurationManager().getConfiguartion().getUpload_url() != null) {
				url = Service.getInstance().getConfigurationManager().getConfiguartion().getUpload_url();
			}
			Logger.verbose("http  url =  " + url);
			if (url == null) {
				notifyFail(FailCode.HTTP_FAIL);
				return;
			}
			HttpPost httpPost = new HttpPost(url);
			InputStream inputStream = new FileInputStream(tmpDataFile);
			// For a FileInputStream, available() gives the remaining bytes. Because the entity is
			// chunked, the length is not sent as Content-Length.
			InputStreamEntity reqEntity = new InputStreamEntity(inputStream, inputStream.available());
			reqEntity.setContentType("application/octet-stream;charset=UTF-8");
			reqEntity.setContentEncoding("utf-8");
			reqEntity.setChunked(true); // Send in multiple parts if needed
			httpPost.setEntity(reqEntity);
			HttpResponse res = null;
			try {
				res = (new DefaultHttpClient()).execute(httpPost);
			} catch (Exception e) {
				e.printStackTrace();
			}
			inputStream.close();

			if (res == null) {
				Logger.verbose("httpResponse == null");
				notifyFail(FailCode.HTTP_FAIL);
				return;
			}
			// Only status 200 reaches onSucceed. The body is decoded by MessageCodec, and its
			// content is passed on as the URL.
			if (res.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(res.getEntity(), "UTF-8");
				HttpResponseMessage httpResMessage = MessageCodec.decodeHttpMessage(result);
				notifySucceed(httpResMessage.getResponseContent());
				Logger.verbose("HTTP ---" + httpResMessage.getResponseContent());

			}


		} catch (Exception e) {
            e.printStackTrace();
            notifyFail(FailCode.MAKE_DATA_FAIL);
        }
    }

    /**
     * A url tag takes priority over an error tag. If neither was read, for example because of
     * malformed XML, the result is PARSE_SERVER_RESPONSE_ERROR.
     */
    private void parseResult(String info) {
        Logger.log("HTTP info:%s", info);
        XmlPullParser xmlPullParser = Xml.newPullParser();
        String url = null;
        String error = null;
        try {
            xmlPullParser.setInput(new StringReader(info));
            int eventType;
            do {
                eventType = xmlPullParser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        if (tagName.equals("url")) {
                            url = xmlPullParser.nextText();
                            break;
                        }
                        if (tagName.equals("error")) {
                            error = xmlPullParser.nextText();
                        }
                        break;
                }

            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url != null) {
            notifySucceed(url);
        } else if (error != null) {
            notifyFail(FailCode.SERVER_REJECT);
            Logger.log("HTTP reject, error: %s", error);
        } else {
            notifyFail(FailCode.PARSE_SERVER_RESPONSE_ERROR);
        }
    }

    /**
     * Sets the flag that sendTake checks before posting, and cancels httpHandler when it is set.
     */
    public void cancel() {
        isCancelled = true;
        if (httpHandler != null)
        {
            httpHandler.cancel();
        }
    }

    private void notifySucceed(String url) {
        if (resultHandler != null) {
            resultHandler.onSucceed(url);
        }
    }

    private void notifyFail(FailCode code) {
        if (resultHandler != null) {
            resultHandler.onFailure(code);
        }
    }


    /**
     * Reads the whole file into memory. Returns null if the file cannot be opened or read; an
     * empty file gives an empty array.
     */
    public static byte[] fileToBytes(File file) {
        byte[] buffer = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            // 文件不存在时返回null
        } catch (IOException e) {
            // 读取失败时返回null
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                // 关闭失败时忽略
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // 关闭失败时忽略
                    }
                }

            }
        }

        return buffer;
    }
}
