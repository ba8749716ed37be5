// Stands in for TUTK's St_SInfo: what IOTC_Session_Check reports about a session.
package com.tutk.IOTC;

public class St_SInfo {

    /** 0 P2P, 1 relay, 2 LAN, as the terminal answered CONNECT. */
    public byte Mode;
    /** The terminal's IP as ASCII, NUL-terminated. */
    public byte[] RemoteIP = new byte[17];
}
