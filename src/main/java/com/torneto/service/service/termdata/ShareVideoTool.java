/*
 * Packs a video, its thumbnail and an XML description into one data file, posts it to the
 * configured share URL and reports the result through a ResultHandler. The public share stores its
 * arguments in fields and works on a new thread: makeDataFile builds the file, post sends it
 * asynchronously, and parseResult reads the reply. While the check field is true, the body holds
 * only the type, size and XML. An error reply then clears check and shares the stored arguments
 * again with both files appended. Cancellation is a shared flag read before posting and on each
 * upload progress callback.
 */
package com.torneto.service.service.termdata;

import android.text.TextUtils;
import android.util.Xml;

import com.torneto.service.SDKInitializer;
import com.torneto.service.service.Configuartion;
import com.torneto.service.service.Service;
import com.torneto.service.util.FileUtils;
import com.torneto.service.util.Logger;
import com.torneto.service.util.MetaUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.InputStreamEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 使用这个类需要在AndroidManifest.xml里添加meta-data
 * <meta-data
 * android:name="APP_TYPE"
 * android:value="MPSU" />
 */

public class ShareVideoTool {
    /**
     * Placeholders for the attachment offsets, written into the XML before the real offsets are
     * known; setFileOffset swaps them for zero-padded numbers of the same nine characters, so the
     * XML byte count does not change.
     */
    private static final String DUMMY_THUM_OFFSET = "thumb0000";
    private static final String DUMMY_VIDEO_OFFSET = "video0000";
    private static final String CHARSET = "utf-8";
    /**
     * A null namespace leaves every tag and attribute unqualified.
     */
    private static final String NAMESPACE = null;

    /**
     * Set by post and used by cancel; stays null until the first request is sent.
     */
    private HttpHandler<String> httpHandler = null;

    private ResultHandler resultHandler = null;

    /**
     * Cleared by each share call and set by cancel; read after the data file is built and on each
     * upload progress callback.
     */
    private boolean isCancelled = false;

    //第一次上传默认走服务器检查
    private boolean check = true;

    //这个字段定义了上传数据开头写入的应用类型
    private String shareType = "MPSU";

    private static final String APP_META_DATA_TAG = "APP_TYPE";
    private static final String APP_TYPEHOLDER = "APP_TYPEHOLDER";

    /**
     * Uses the APP_TYPE meta-data as shareType unless it is empty or still the literal
     * APP_TYPEHOLDER, in which case "MPSU" is kept.
     */
    public ShareVideoTool(){
        String type = MetaUtil.getAppMetaData(SDKInitializer.getContext(), APP_META_DATA_TAG);
        if (!TextUtils.isEmpty(type) && !TextUtils.equals(type, APP_TYPEHOLDER))
            shareType = type;
    }

    /**
     * onStartUpload is called once per HTTP request, so a share that is retried after the check
     * step calls it twice.
     */
    public interface ResultHandler{
        void onStartUpload();
        void onSucceed(String url);
        void onFailure(FailCode failCode);
    }
    /**
     * MAKE_DATA_FAIL covers a missing input or a failed XML, file or stream step; SERVER_REJECT is
     * an error reply while check is false; PARSE_SERVER_RESPONSE_ERROR is a reply with neither url
     * nor error.
     */
    public enum FailCode{
        CANCEL_BY_USER,
        MAKE_DATA_FAIL,
        HTTP_FAIL,
        PARSE_SERVER_RESPONSE_ERROR,
        SERVER_REJECT;
    }

    /**
     * desc is the text placed in the XML "to" tag, so WeChatMoments is sent as "Moments".
     */
    public enum Target{
        QQ("QQ"),
        WeChat("WeChat"),
        WeChatMoments("Moments"),
        Weibo("Weibo"),
        Renren("Renren");

        private String desc;

        private Target(String desc){
            this.desc = desc;
        }

        public String getDesc(){
            return desc;
        }
    }

    /**
     * Arguments of the latest share call, kept so that the retry after the check step can rebuild
     * the data file from the same inputs.
     */
    private File paramVideoFile;
    private File paramThumbnailFile;
    private String paramTitle;
    private String paramText;
    private Target paramTarget;

    /**
     * Returns at once; results arrive through resultHandler. Calling it again before an earlier
     * share finishes replaces the stored arguments and the handler that the earlier share's retry
     * would read.
     */
    public void share(File videoFile, File thumbnailFile, String title, String text, Target target, final ResultHandler resultHandler){
        this.resultHandler = resultHandler;
        this.isCancelled = false;
        this.paramVideoFile = videoFile;
        this.paramThumbnailFile = thumbnailFile;
        this.paramTitle = title;
        this.paramText = text;
        this.paramTarget = target;

        //文件操作需要在子线程中运行，放到一个子线程里来执行分享过程
        new Thread(){
            public void run(){
                // Passes the current check field, which is true on the first share of this
                // instance and false once an error reply has cleared it.
                share(paramVideoFile, paramThumbnailFile, paramTitle, paramText, check, paramTarget);
            }
        }.start();
    }

    /**
     * Builds the data file, then posts it unless building failed or cancel was called meanwhile; a
     * null file is reported ahead of a cancellation.
     */
    private void share(File videoFile, File thumbnailFile, String title, String text, boolean check, Target target){
        File tmpDataFile = makeDataFile(videoFile, thumbnailFile, title, text, check, target);

        if(tmpDataFile == null){
            notifyFail(FailCode.MAKE_DATA_FAIL);
        }
        else if(isCancelled)
            notifyFail(FailCode.CANCEL_BY_USER);
        else{
            post(tmpDataFile);
        }
    }

    /**
     * Writes the upload body to tmp.dat in the ShareVideo data directory and returns it. Returns
     * null if an input file is null or missing, if target is null, or if the XML or any write
     * fails. Layout: the shareType string, the XML byte size as an unsigned int, and the XML in
     * UTF-8; then, only when check is false, the thumbnail bytes followed by the video bytes.
     */
    private File makeDataFile(File videoFile, File thumbnailFile, String title, String text, boolean check, Target target) {
        File cacheFile = null;
        if(videoFile == null ||!videoFile.exists()
                ||thumbnailFile == null ||!thumbnailFile.exists()
                ||target == null)
            return cacheFile;

        File cacheDir = FileUtils.getDataDir("ShareVideo");
        cacheDir.mkdirs();
        // The same file name is reused on every call, so the previous upload body is deleted
        // first.
        cacheFile = new File(cacheDir, "tmp.dat");
        if (cacheFile.exists())
            cacheFile.delete();

        //计算offset时, 先将假偏移量传给makeTmpXml(),然后再写入真实偏移量
        String userName = Service.getInstance().getUserData().getUserName();

        if(TextUtils.isEmpty(userName))
            userName = "annonymous";

        // The XML is built with placeholder offsets first, because its own size decides where the
        // attachments start.
        StringBuffer xmlBuffer = new StringBuffer();
        int xmlSize = makeTmpXml(userName, videoFile.length(), thumbnailFile.length(), videoFile.getName(), title, text,
                check, target, xmlBuffer);
        if (xmlSize == 0)
            return null;
        String xml = xmlBuffer.toString();
        // Offsets are the XML size plus 8, and the video follows the thumbnail. For example, a
        // 600-byte XML and a 20000-byte thumbnail give a thumbnail offset of 608 and a video
        // offset of 20608. The values are the same whether or not the file bytes are appended.
        long thumbOffset = xmlSize + 8;
        long videoOffset = thumbOffset + thumbnailFile.length();
        // The replacement keeps the XML length equal to xmlSize only while each offset fits in
        // nine digits.
        xml = setFileOffset(xml, thumbOffset, videoOffset);

        BinaryOutputStream bos = null;
        try {
            bos = new BinaryOutputStream(new BufferedOutputStream(new FileOutputStream(
                    cacheFile)));
            bos.writeString(shareType);

            // The written size is the byte count from makeTmpXml, which the placeholder swap
            // leaves unchanged.
            bos.writeUInt(xmlSize);

            bos.writeString(xml, CHARSET);

            // A check request carries the XML only; the files are appended on the retry, when
            // check is false.
            if(!check) {
                bos.writeFile(thumbnailFile);
                bos.writeFile(videoFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any write or close failure returns null, so the caller reports MAKE_DATA_FAIL.
            cacheFile = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    cacheFile = null;
                }
            }

        }
        return cacheFile;
    }

    /**
     * Writes a sample XML with offsets 1 and 2 to tmp.xml in the ShareVideo data directory, so the
     * placeholders appear as 000000001 and 000000002.
     */
    public void testMakeXml(){
        File cacheDir = FileUtils.getDataDir("ShareVideo");
        cacheDir.mkdirs();
        File cacheFile = new File(cacheDir, "tmp.xml");
        StringBuffer xmlBuffer = new StringBuffer();
        makeTmpXml("demo_user", 1234567, 7654321, "20150810-044300-118.792224-32.049130.mov", "Share video", "This is a video", false,
                Target.QQ, xmlBuffer);
        String xml = xmlBuffer.toString();
        xml = setFileOffset(xml, 1, 2);

        if (xml != null)
            FileUtils.writeFile(cacheFile, xml);
    }
    /**
     * 生成临时xml文件, 计算上传文件偏移量用
     * @return 所用字节数
     */
    private int makeTmpXml(String userName, long videoSize, long thumbnailSize, String videofileName, String title, String text, boolean check,
                            Target target, StringBuffer xmlStr) {
        // Serializes into memory so the exact UTF-8 byte count can be returned; xmlStr receives
        // the text only on success, and the result is 0 on any exception.
        ByteArrayOutputStream  bos = new ByteArrayOutputStream();
        XmlSerializer serializer = Xml.newSerializer();
        int xmlSize = 0;
        // datetime is the local time at which the XML is built, formatted with the device's
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            serializer.setOutput(bos, CHARSET);
            // Declares UTF-8 and standalone in the XML header.
            serializer.startDocument(CHARSET, true);
            serializer.startTag(NAMESPACE, "Miaow");
            serializer.startTag(NAMESPACE, "Share");
            serializer.attribute(NAMESPACE, "type", "upload");
            writeSimpleTag(serializer, "user", userName);
            writeSimpleTag(serializer, "fileKey", videofileName);
            // Tells the server whether this is the check request, which carries no attachment
            // bytes.
            writeSimpleTag(serializer, "check", check ? "true" : "false");

            writeSimpleTag(serializer, "datetime", sdf.format(new Date()));

            writeGps(serializer, videofileName);
            // An empty or null title leaves the title tag out, while text is always written.
            if(!TextUtils.isEmpty(title))
                writeSimpleTag(serializer, "title", title);
            writeSimpleTag(serializer, "text", text);
            writeSimpleTag(serializer, "to", target.getDesc());

            writeAttachements(serializer, videoSize, thumbnailSize);
            serializer.endTag(NAMESPACE, "Share");
            serializer.endTag(NAMESPACE, "Miaow");
            serializer.endDocument();

            byte[] data = bos.toByteArray();
            String xml = new String(data, CHARSET);
            xmlStr.append(xml);

            // This is a byte length rather than a character length, because multi-byte characters
            // in user, title or text shift the offsets.
            xmlSize = data.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return xmlSize;
    }

    /**
     * Pads each offset to the placeholder's width, so 608 becomes 000000608, and replaces every
     * occurrence of each placeholder in the XML.
     */
    private String setFileOffset(String xml, long thumbnailOffset, long videoOffset){
        String strThumbOffset = String.format("%0" + DUMMY_THUM_OFFSET.length() + "d", thumbnailOffset);
        String strVideoOffset = String.format("%0" + DUMMY_VIDEO_OFFSET.length() + "d", videoOffset);
        xml = xml.replace(DUMMY_THUM_OFFSET, strThumbOffset);
        xml = xml.replace(DUMMY_VIDEO_OFFSET, strVideoOffset);

        return xml;
    }



    private void writeSimpleTag(XmlSerializer serializer, String tagName, String text) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag(NAMESPACE, tagName);
        serializer.text(text);
        serializer.endTag(NAMESPACE, tagName);
    }

    private void writeGps(XmlSerializer serializer, String videoFileName) throws IllegalArgumentException, IllegalStateException, IOException {
        // Matches eight digits, six digits, then two signed decimals before .mov, anywhere in the
        // name. For example, "12345678-123456-121.5--31.2.mov" gives x "121.5" and y "-31.2".
        String videoNameFormat = "\\d{8}-\\d{6}-(-?[\\d\\.]+)-(-?[\\d\\.]+)\\.mov";
        Pattern pattern = Pattern.compile(videoNameFormat);
        Matcher matcher = pattern.matcher(videoFileName);
        String latitude = "0";
        String longitude = "0";

        // Without a match, both coordinates are written as 0.
        if(matcher.find()){
            longitude = matcher.group(1);
            latitude = matcher.group(2);
        }

        serializer.startTag(NAMESPACE, "gps");
        writeSimpleTag(serializer, "x", longitude);
        writeSimpleTag(serializer, "y", latitude);
        writeSimpleTag(serializer, "z", "0");
        serializer.endTag(NAMESPACE, "gps");
    }

    /**
     * Writes two Attachment elements, thumbnail first and then video (type Sight), each with a
     * placeholder offset and its real byte length.
     */
    private void writeAttachements(XmlSerializer serializer, long videoSize, long thumbnailSize) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag(NAMESPACE, "Attachments");
        serializer.startTag(NAMESPACE, "Attachment");
        serializer.attribute(NAMESPACE, "offset", DUMMY_THUM_OFFSET);
        serializer.attribute(NAMESPACE, "length", String.valueOf(thumbnailSize));
        serializer.attribute(NAMESPACE, "type", "Thumbnail");
        serializer.endTag(NAMESPACE, "Attachment");

        serializer.startTag(NAMESPACE, "Attachment");
        serializer.attribute(NAMESPACE, "offset", DUMMY_VIDEO_OFFSET);
        serializer.attribute(NAMESPACE, "length", String.valueOf(videoSize));
        serializer.attribute(NAMESPACE, "type", "Sight");
        serializer.endTag(NAMESPACE, "Attachment");
        serializer.endTag(NAMESPACE, "Attachments");
    }



    /**
     * Sends the data file as the POST body to the share URL through xUtils, and maps each request
     * callback to the ResultHandler.
     */
    private void post(File dataFile){
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        InputStream stream = null;
        try{
            stream = new FileInputStream(dataFile);
            // Uses available() on the fresh stream as the content length; the stream stays open
            // for the request and is closed on failure or cancellation.
            InputStreamEntity entity = new InputStreamEntity(stream, stream.available());
            params.setBodyEntity(entity);
        }catch(Exception e){
            e.printStackTrace();
            closeQuietly(stream);
            notifyFail(FailCode.MAKE_DATA_FAIL);
            return;
        }
        final InputStream bodyStream = stream;

        // The URL is read from the current configuration each time a share is posted.
        Configuartion configuartion = Service.getInstance().getConfigurationManager().getConfiguartion();
        String requestUrl;
        if(TextUtils.isEmpty(configuartion.getShareURL()))
            requestUrl = "";//设置默认值
        else
            requestUrl = configuartion.getShareURL();

        Logger.verbose(requestUrl);
        httpHandler = http.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>(){

            @Override
            public void onStart() {
                Logger.log("onStart");
                if(resultHandler != null)
                    resultHandler.onStartUpload();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // A cancel requested during the upload takes effect here by cancelling the
                // request, which leads to onCancelled.
                if(ShareVideoTool.this.isCancelled)
                   ShareVideoTool.this.cancel();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Hands the reply body to parseResult, which decides between success, retry and
                // failure.
                parseResult(responseInfo.result);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Logger.verbose("Upload fail " + error.getExceptionCode() + " msg " + msg);
                closeQuietly(bodyStream);
                notifyFail(FailCode.HTTP_FAIL);
            }

            @Override
            public void onCancelled() {
                closeQuietly(bodyStream);
                notifyFail(FailCode.CANCEL_BY_USER);
            }
        });
    }

    /**
     * Scans the whole reply for url and error elements and keeps the text of the last of each. A
     * parse exception, including one from a null reply, keeps what was found so far. A url means
     * success even when an error is also present.
     */
    private void parseResult(String retInfo){
        XmlPullParser parser = Xml.newPullParser();
        String url = null;
        String error = null;
        try{
            parser.setInput(new StringReader(retInfo));
            int eventType;
            do{
                eventType = parser.next();
                switch(eventType){
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if(tagName.equals("url"))
                            url = parser.nextText();
                        else if(tagName.equals("error"))
                            error = parser.nextText();
                        break;
                }

            }while(eventType != XmlPullParser.END_DOCUMENT);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(url != null)
            notifySucceed(url);
        else if(error != null) {
            // After a check request, the error starts the full upload on a new thread; check stays
            // false for later shares by this instance.
            if (check) {
                check = false;
                new Thread(){
                    public void run(){
                        share(paramVideoFile, paramThumbnailFile, paramTitle, paramText, check, paramTarget);
                    }
                }.start();
            }
            else {
                notifyFail(FailCode.SERVER_REJECT);
                Logger.log("server reject, error: %s", error);
            }
        }else
            notifyFail(FailCode.PARSE_SERVER_RESPONSE_ERROR);

    }

    /**
     * Before a request exists, only the flag is set, and share reads it after building the data
     * file; once the request is posted, it is cancelled directly.
     */
    public void cancel(){
        isCancelled = true;
        if(httpHandler != null)
            httpHandler.cancel();
    }

    private void notifySucceed(String url){
        if(resultHandler != null)
            resultHandler.onSucceed(url);
    }

    private void notifyFail(FailCode failCode){
        if(resultHandler != null)
            resultHandler.onFailure(failCode);
    }

    /**
     * Closes the stream if present, logging an IOException instead of throwing it.
     */
    private void closeQuietly(InputStream stream){
        if(stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
