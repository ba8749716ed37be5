/*
 * Carries no fields of its own; the class type alone identifies it.
 */
package com.torneto.service.net.msg.term;

public class QueryFirmwareReq extends P2PRequestMessage {
}
