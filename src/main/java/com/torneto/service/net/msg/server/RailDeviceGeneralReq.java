/*
 * HTTP JSON request that adds no fields and sets no request type itself.
 */
package com.torneto.service.net.msg.server;

public class RailDeviceGeneralReq extends HttpJsonRequestMessage {

}
