/*
 * Request with no fields; it only adds its own type to ServerRequestMessage.
 */
package com.torneto.service.net.msg.server;

public class GetTextInfomationReq extends ServerRequestMessage {

}
