/*
 * Request with no fields; the class type alone identifies it.
 */
package com.torneto.service.net.msg.term;

public class RebootTermReq extends P2PRequestMessage {
	
    public RebootTermReq(){}
}
