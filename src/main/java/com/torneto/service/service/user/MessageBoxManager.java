/*
 * Receives server message notifications and offline message batches and turns each into an event
 * or system message. For image events it fetches the pictures; it then stores the message in the
 * message box table and emits a MessageEvent. Live notifications arrive through handleMessage
 * after registerMessageProcessor, and offline ones come from syncOfflineMessage, which afterwards
 * asks the server to remove them. prepareFile must run first, because downloadPicture builds local
 * paths from the directory it sets. Picture downloads block the calling thread until each one
 * finishes, and earliestMsgTime acts as a paging cursor for reading stored messages backwards.
 */
package com.torneto.service.service.user;

import android.os.Environment;
import android.text.TextUtils;

import com.torneto.service.SDKSPManager;
import com.torneto.service.database.MessageBoxTable;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.GetOfflineMessageReq;
import com.torneto.service.net.msg.server.GetOfflineMessageRsp;
import com.torneto.service.net.msg.server.RemoveOfflineMessageReq;
import com.torneto.service.net.msg.server.RemoveOfflineMessageRsp;
import com.torneto.service.net.msg.server.ServerMessageNotifyReq;
import com.torneto.service.net.msg.server.ServerMsgNotifyRsp;
import com.torneto.service.net.type.MessageNotification;
import com.torneto.service.net.util.MessageProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.event.MessageEvent;
import com.torneto.service.service.upgrade.HttpUtilsExt;
import com.torneto.service.util.CollectionUtils;
import com.torneto.service.util.FileUtils;
import com.torneto.service.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageBoxManager implements MessageProcessor {

    private static final String LOCAL_PICTURE_FILE_PATH = "/picture/";
    /**
     * Per-user picture directory ending in "/", set by prepareFile; file names are appended to it
     * directly.
     */
    private String localFilePath;
    /**
     * Date of the oldest message returned so far by getEarlierMessageList; null means paging
     * starts over.
     */
    private Date earliestMsgTime;

    public void prepareFile(){
        this.localFilePath = Environment.getExternalStorageDirectory().toString() +
                "/lingtong/" +
                SDKSPManager.getUserName() +
                LOCAL_PICTURE_FILE_PATH;
        File picture = new File(localFilePath);
        if (!picture.exists()) {
            // mkdir creates only the last directory level, so the per-user parent directory under
            // external storage must already exist for this to succeed.
            picture.mkdir();
        }
    }

    public void registerMessageProcessor(ServerClient serverClient) {
        serverClient.registerMessageProcessor(ServerMessageNotifyReq.class, this);
    }

    private MessageBoxTable getMessageBoxTable() {
        // Looks the table up through the Service singleton on every call rather than keeping a
        // reference.
        return Service.getInstance().getDbOpenHelper().getMessageBoxTable();
    }

    @Override
    public void handleMessage(MPlanetMessage msg) {
        if (msg instanceof ServerMessageNotifyReq) {
            handleMessage((ServerMessageNotifyReq) msg);
        } else {
            // Only ServerMessageNotifyReq is registered, so any other type is just logged.
            Logger.log("unexcepted msg:%s", msg);
        }
    }

    private void handleMessage(ServerMessageNotifyReq serverEventNotifyReq) {
        Service service = Service.getInstance();

        ServerMsgNotifyRsp serverEventNotifyRsp = new ServerMsgNotifyRsp();
        // The acknowledgement goes out before any parsing or downloading, so the server is
        // answered even when the message turns out to be malformed.
        service.getServerClient().sendResponse(serverEventNotifyReq, serverEventNotifyRsp);

        MessageNotification messageNotification = serverEventNotifyReq.getMessageNotification();
        Message message = getMessage(messageNotification);
        // getSystemMessage returns null for a malformed description; such a notification is
        // acknowledged but dropped.
        if (null != message) {
            // Order matters: thumbnails must be parsed into the picture list before
            // downloadPicture replaces them with local paths, and both steps finish before the
            // message is stored and announced.
            parserThumbnail(message);
            downloadPicture(message);

            insertMessage(message);
            notifyUser(message, false);
        }
    }

    private void parserThumbnail(Message message) {

        // Only VIBRATION_IMAGE events are parsed for picture markup.
        if (!(message instanceof EventMessage) ||
                ((EventMessage) message).getEventType() !=
                        EventMessage.EventType.VIBRATION_IMAGE) {
            return;
        }
        String des = message.getDescription();
        List<String> thumbnails = new ArrayList<String>();
        if (!TextUtils.isEmpty(des)) {
            try {
                // Looks for text followed by <a>prefix_N.jpg</a>, where greedy groups make the
                // last underscore split prefix from N. Example: "Moved<a>p/x_3.jpg</a>" leaves the
                // description "Moved" and yields p/x_1.jpg, p/x_2.jpg, p/x_3.jpg.
                Pattern pictureUrlPattern = Pattern.compile(
                        "(.*)<a>(.*)_(\\d+)(.jpg)</a>");
                Matcher match = pictureUrlPattern.matcher(des);
                if (match.find()) {
                    message.setDescription(match.group(1));
                    String number = match.group(3);
                    // An N of 0 yields an empty list. A count too large for int throws, and the
                    // exception is swallowed below, leaving the pictures unchanged although the
                    // description has already been trimmed.
                    int num = Integer.parseInt(number);
                    for (int i = 1; i < num + 1; i++) {
                        String url = match.group(2) + "_" + i + match.group(4);
                        thumbnails.add(url);
                    }
                    ((EventMessage) message).setPictures(thumbnails);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadPicture(Message message) {
        if (!(message instanceof EventMessage) ||
                ((EventMessage) message).getEventType() !=
                        EventMessage.EventType.VIBRATION_IMAGE) {
            return;
        }
        List<String> list = new ArrayList<String>();
        for (String url : ((EventMessage) message).getPictures()) {

            // Group 2 captures the file name after the last slash, e.g. p/x_2.jpg gives x_2.jpg;
            // URLs without a slash or without the _digits.jpg ending do not match and are skipped.
            Pattern pattern = Pattern.compile("(.*/([^/]+_(\\d)+(.jpg)))");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                String name = matcher.group(2);
                File file = new File(localFilePath + name);
                // Each download blocks until it finishes. Only files that arrived are kept, so the
                // new picture list holds local absolute paths and can be shorter than the URL
                // list.
                boolean isDownloadSuccess = HttpUtilsExt.downloadFile(
                        url, file, new HttpUtilsExt.DownloadSourceCallBack());
                if (isDownloadSuccess) {
                    list.add(file.getAbsolutePath());
                }
            }
        }
        ((EventMessage) message).setPictures(list);
    }

    private Message getMessage(MessageNotification messageNotification) {
        // Types below 10 become event messages and 10 or more become system messages, e.g. 6 gives
        // a VIBRATION_IMAGE event and 11 a GENERALIZE system message.
        return messageNotification.getType() < 10 ?
                getEventMessage(messageNotification) :
                getSystemMessage(messageNotification);
    }

    private EventMessage getEventMessage(MessageNotification eventNotification) {

        EventMessage eventMessage = new EventMessage();
        // Every incoming message starts flagged as new until resetNewFlag clears it.
        eventMessage.setNew(true);
        eventMessage.setDate(eventNotification.getTime());
        eventMessage.setDescription(eventNotification.getDesc());

        switch (eventNotification.getType()) {
            case 1: {
                eventMessage.setEventType(EventMessage.EventType.VIBRATION);
                break;
            }
            case 2: {
                eventMessage.setEventType(EventMessage.EventType.LOW_BATTERY);
                break;
            }
            case 3: {
                eventMessage.setEventType(EventMessage.EventType.LOW_FLOW);
                break;
            }
            case 6: {
                eventMessage.setEventType(EventMessage.EventType.VIBRATION_IMAGE);
                break;
            }
            // Types 0, 4, 5, 7, 8, 9 and negative values land here.
            default: {
                eventMessage.setEventType(EventMessage.EventType.UNKNOWN);
            }
        }
        return eventMessage;
    }

    private SystemMessage getSystemMessage(MessageNotification eventNotification) {

        SystemMessage systemMessage = new SystemMessage();
        systemMessage.setNew(true);
        systemMessage.setDate(eventNotification.getTime());

        // The description must hold exactly one carriage return separating text from URL. "Hi\rx"
        // works, while no separator, several separators or an empty URL part (split drops trailing
        // empty strings) produce null.
        String[] contents = eventNotification.getDesc().split("\r");
        if (contents == null || contents.length != 2) {
            Logger.error("Server system message format error, desc:%s", eventNotification.getDesc());
            return null;
        }

        systemMessage.setDescription(contents[0]);
        systemMessage.setUrl(contents[1]);

        switch (eventNotification.getType()) {
            case 10: {
                systemMessage.setSystemType(SystemMessage.SystemType.OTHER);
                break;
            }
            case 11: {
                systemMessage.setSystemType(SystemMessage.SystemType.GENERALIZE);
                break;
            }
            case 12: {
                systemMessage.setSystemType(SystemMessage.SystemType.ADVERTISE);
                break;
            }
            // Any other type of 10 or more is treated as OTHER, the same as 10.
            default: {
                systemMessage.setSystemType(SystemMessage.SystemType.OTHER);
            }
        }
        return systemMessage;
    }

    public void syncOfflineMessage() {
        Service service = Service.getInstance();
        ServerClient serverClient = service.getServerClient();
        // Blocking request; any reply other than a GetOfflineMessageRsp, including null, counts as
        // failure, and then no removal is requested.
        MPlanetMessage rsp = serverClient.sendTcpMessage(new GetOfflineMessageReq());

        if (null != rsp && rsp instanceof GetOfflineMessageRsp) {
            GetOfflineMessageRsp getOfflineEventRsp = (GetOfflineMessageRsp) rsp;

            List<Message> msgList = new ArrayList<Message>();
            for (MessageNotification notification : getOfflineEventRsp.getEventNotificationList()) {
                Message message = getMessage(notification);
                if (null != message) {
                    parserThumbnail(message);
                    downloadPicture(message);
                    insertMessage(message);
                    // Each stored message is also collected so that the whole batch goes out in
                    // one event.
                    msgList.add(message);
                }
            }
            // Emitted even when the batch is empty, with the offline flag set.
            notifyUser(msgList, true);

            boolean removeResult = false;
            // Removal is requested only after every message has been stored locally; a result code
            // of 0 means success, and a failure is only logged.
            rsp = serverClient.sendRequest(new RemoveOfflineMessageReq());
            if (null != rsp && rsp instanceof RemoveOfflineMessageRsp) {
                RemoveOfflineMessageRsp removeOfflineMessageRsp = (RemoveOfflineMessageRsp) rsp;
                if (removeOfflineMessageRsp.getResult() == 0) {
                    removeResult = true;
                }
            }
            Logger.log("Remove offline message: %s", removeResult ? "succeed" : "fail");

        } else {
            Logger.error("Get offline event message fail");
        }
    }

    public void syncVibrationMessage() {
        MessageBoxTable messageBoxTable = getMessageBoxTable();
        List<Message> messageList = messageBoxTable.getMessage();

        for (Message msg : messageList) {
            if (msg instanceof EventMessage &&
                    ((EventMessage) msg).getEventType() ==
                    EventMessage.EventType.VIBRATION) {
                parserThumbnail(msg);
                downloadPicture(msg);
                updateMessage(msg);
            }
        }
    }

    private void notifyUser(Message msg, boolean isOffline) {
        List<Message> msgList = new ArrayList<Message>();
        msgList.add(msg);
        // Wraps a single message so that live and offline deliveries share one event path.
        notifyUser(msgList, isOffline);
    }

    private void notifyUser(List<Message> msgList, boolean isOffline) {
        Service service = Service.getInstance();

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setOffline(isOffline);
        msgEvent.setMessageList(msgList);
        service.emitServiceEvent(msgEvent);
    }

    /**
     * 查询数据库获取消息列表时重设从最新的消息开始获取
     */
    public void resetHistory() {
        earliestMsgTime = null;
    }

    /**
     * 获取时间较老的消息列表（获取最新的消息列表请调用{@link #getAllMessageList()}）
     * @param maxNum 最大查询条目数量
     */
    public List<Message> getEarlierMessageList(int maxNum) {
        MessageBoxTable messageBoxTable = getMessageBoxTable();
        // The last element's date becomes the cursor for the next call. A null or empty result
        // leaves the cursor where it was, so repeated calls keep asking from the same point.
        List<Message> messageList = messageBoxTable.getMessage(earliestMsgTime, maxNum);
        if (messageList != null && !messageList.isEmpty()) {
            Message lastMessage = messageList.get(messageList.size()-1);
            earliestMsgTime = lastMessage.getDate();
        }
        return messageList;
    }
    public List<Message> getAllMessageList() {
        MessageBoxTable messageBoxTable = getMessageBoxTable();
        List<Message> messageList = messageBoxTable.getMessage();
        // Returns the whole table sorted through CollectionUtils and leaves the paging cursor
        // untouched.
        return CollectionUtils.sortListByMessage(messageList);
    }

    public void resetNewFlag(Message message) {
        // The flag changes in memory first and is then persisted through the update for the
        // message's subtype; other Message subtypes are changed in memory only.
        message.setNew(false);
        MessageBoxTable messageBoxTable = getMessageBoxTable();
        if (message instanceof EventMessage) {
            messageBoxTable.updateEventMessage((EventMessage) message);
        } else if (message instanceof SystemMessage) {
            messageBoxTable.updateSystemMessage((SystemMessage) message);
        }
    }

    private void insertMessage(Message message) {
        MessageBoxTable messageBoxTable = getMessageBoxTable();
        if (message instanceof EventMessage) {
            messageBoxTable.insertEventMessage((EventMessage) message);
        } else if (message instanceof SystemMessage) {
            messageBoxTable.insertSystemMessage((SystemMessage) message);
        }
    }
    private void updateMessage(Message message) {
        MessageBoxTable messageBoxTable = getMessageBoxTable();
        if (message instanceof EventMessage) {
            messageBoxTable.updateEventMessage((EventMessage) message);
        } else if (message instanceof SystemMessage) {
            messageBoxTable.updateSystemMessage((SystemMessage) message);
        }
    }
    public void deleteMessage(Message message) {
        MessageBoxTable messageBoxTable = getMessageBoxTable();
        if (message instanceof EventMessage) {
            messageBoxTable.deleteEventMessage((EventMessage) message);
            // After the row is deleted, each path in the message's picture list is removed through
            // FileUtils.deleteDir.
            deletePicture(((EventMessage) message).getPictures());
        } else if (message instanceof SystemMessage) {
            messageBoxTable.deleteSystemMessage((SystemMessage) message);
        }
    }
    private void deletePicture(List<String> path){
        // A null or empty list means there are no pictures to remove.
        if(path == null || path.size() == 0){
            return;
        }
        for(String str : path){
            FileUtils.deleteDir(str);
        }
    }
    public void deleteMessage(List<Message> msgList) {
        for (Message msg : msgList) {
            deleteMessage(msg);
        }
    }
}
