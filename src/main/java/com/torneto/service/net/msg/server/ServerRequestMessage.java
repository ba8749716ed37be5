package com.torneto.service.net.msg.server;

/**
 * @ClassName ServerRequestMessage
 */
public class ServerRequestMessage extends ServerMessage {

}
