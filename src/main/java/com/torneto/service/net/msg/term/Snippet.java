/*
 * Holds the 0x1064 request ID and its bit-31 response, which P2PMessageID does not declare.
 */
package com.torneto.service.net.msg.term;

public class Snippet {
    public final static long CHECK_TERM_CAN_UPGRADE_REQ = 0x1064;
    public final static long CHECK_TERM_CAN_UPGRADE_RSP = 0x80001064L;
}
