/*
 * Request to delete offline messages, with no fields of its own.
 */
package com.torneto.service.net.msg.server;

public class RemoveOfflineMessageReq extends ServerRequestMessage {

}
