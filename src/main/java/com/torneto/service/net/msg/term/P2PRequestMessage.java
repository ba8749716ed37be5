/*
 * Adds no members to P2PMessage; every request class in this document extends it.
 */
package com.torneto.service.net.msg.term;

public class P2PRequestMessage extends P2PMessage {
}
