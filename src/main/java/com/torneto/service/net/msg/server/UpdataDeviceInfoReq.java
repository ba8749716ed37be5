package com.torneto.service.net.msg.server;

/**
 * Rail request "setMachine" carrying only the common fields.
 */
public class UpdataDeviceInfoReq extends RailDeviceGeneralReq {

}
