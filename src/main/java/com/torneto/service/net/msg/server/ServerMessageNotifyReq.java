/*
 * Server request whose whole payload is one MessageNotification reference. The setter stores it as
 * given, and the getter returns null until it is set.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.type.MessageNotification;

/**
 * 终端状态消息通知(老久协议)
 *
 * @ClassName ServerMessageNotifyReq
 */
public class ServerMessageNotifyReq extends ServerRequestMessage {
    private MessageNotification messageNotification;

    public void setMessageNotification(MessageNotification msg) {
        this.messageNotification = msg;
    }

    public MessageNotification getMessageNotification() {
        return messageNotification;
    }
}
