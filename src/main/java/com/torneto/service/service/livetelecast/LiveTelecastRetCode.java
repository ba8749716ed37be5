/*
 * Holds one-byte result codes for live telecast operations and turns each into a short lowercase
 * English phrase through the static getStrDesc lookup. The constants fall into gapped ranges (0x00
 * to 0x04, 0x0A to 0x0B, 0x14, 0x50 to 0x54), so codes inside the gaps have no meaning here.
 */
package com.torneto.service.service.livetelecast;

public class LiveTelecastRetCode {
  final static public byte OK = 0x00;
  final static public byte USER_NOT_EXIST = 0x01;
  final static public byte USER_OFFLINE = 0x02;
  final static public byte USER_BUSY = 0x03;
  final static public byte USER_REJECT = 0x04;
  final static public byte DEVICE_OFFLINE = 0x0A;
  final static public byte DEVICE_REJECT = 0x0B;
  final static public byte LIVE_TELECAST_NOT_EXIST = 0x14;
  final static public byte FAIL = 0x50;
  final static public byte SERVER_REJECT = 0x51;
  final static public byte WAIT_NOTIFY_TIMEOUT = 0x52;
  final static public byte WAIT_INVITATION_TIMEOUT = 0x53;
  final static public byte USER_INTERRUPT = 0x54;

  /**
   * Matches the byte against all thirteen constants; for example 0x0A (10) gives "device offline".
   */
  public static String getStrDesc(byte err) {
    switch (err) {

      case OK:
        return "ok";
      case USER_NOT_EXIST:
        return "user not exist";
      case USER_OFFLINE:
        return "user offline";
      case USER_BUSY:
        return "user busy";
      case USER_REJECT:
        return "user reject";
      case DEVICE_OFFLINE:
        return "device offline";
      case DEVICE_REJECT:
        return "device reject";
      case LIVE_TELECAST_NOT_EXIST:
        return "live telecast not exist";
      case FAIL:
        return "fail";
      case SERVER_REJECT:
        return "server reject";
      case WAIT_NOTIFY_TIMEOUT:
        return "wait notify timeout";
      case WAIT_INVITATION_TIMEOUT:
        return "wait invitation timeout";
      case USER_INTERRUPT:
        return "user interrupt";
      default:
        break;
    }
    // Any byte outside the constants, such as 0x05, reaches this line and yields null, so callers
    // must handle a null description.
    return null;
  }
}
