/*
 * Declares the numeric message IDs as unsigned 32-bit values held in longs. Request IDs here lie
 * between 0x1020 and 0x1205, and a response ID is its request ID with bit 31 set. For example,
 * PHONE_LOGIN_REQ 0x1020 pairs with PHONE_LOGIN_RSP 0x80001020, so OR-ing or masking 0x80000000
 * converts one to the other. Many requests have no response constant in this class. All values
 * declared here are distinct, so each ID maps to at most one name.
 */
package com.torneto.service.net.msg.term;

public class P2PMessageID {
    /**
     * All 32 bits are set. The L suffix makes this 4294967295; without it, the int literal -1
     * would widen to the long -1.
     */
    public final static long UNKNOWN = 0xffffffffL;
    public final static long PHONE_LOGIN_REQ = 0x1020;
    /**
     * Every response ID needs the L suffix. Without it, 0x80001020 is an int literal equal to
     * -2147479520, and widening gives 0xFFFFFFFF80001020 instead of 0x80001020.
     */
    public final static long PHONE_LOGIN_RSP = 0x80001020L;
    public final static long PHONE_HEARTBEAT_REQ =  0x1021;
    /**
     * Uses the same bit-31 pattern over base 0x1000, but this class declares no request ID 0x1000.
     */
    public final static long TERM_GEN_RSP = 0x80001000L;
    /**
     * IDs 0x1030 to 0x103C are listed out of numeric order, and none of them has a response
     * constant in this class.
     */
    public final static long WIFI_PASSWD_REQ =  0x1033;
    public final static long TERM_NAME_REQ =  0x1034;
    public final static long RECORD_SAVE_SET_REQ =  0x1035;
    public final static long SYNC_TIME_REQ =  0x1036;
    public final static long SET_RECORD_AUDIO_REQ =  0x1038;
    public final static long MODIFY_REMOTE_CONNECT_PROMPT_REQ =  0x103B;
    public final static long MODIFY_VIBRATION_SENS_REQ =  0x103C;
    public final static long MODIFY_REMOTE_SNAP_SYNC_REQ =  0x103A;
    public final static long MODIFY_VOICE_BROADCAST_REQ =  0x1039;
    public final static long MODIFY_SLEEP_TIME_REQ =  0x1037;
    public final static long RECORD_QUALITY_REQ =  0x1030;
    public final static long RECORD_PERIOD_REQ =  0x1031;
    public final static long WIFI_VIDEO_QUALITY_REQ =  0x1032;
    public final static long QUERY_PARAM_REQ =  0x103F;
    public final static long QUERY_PARAM_RSP = 0x8000103FL;
    public final static long QUERY_DEV_NUM_REQ =  0x103D;
    public final static long QUERY_DEV_NUM_RSP =  0x8000103DL;
    public final static long STOP_VA_REQ =  0x1040;
    public final static long START_VA_REQ =  0x1041;
    public final static long MONITOR_DISCONNECT_REQ =  0x1044;
    public final static long MONITOR_DISCONNECT_RSP = 0x80001044L;
    public final static long MONITOR_START_REQ =  0x1042;
    public final static long MONITOR_STOP_REQ =  0x1043;
    public final static long SNAP_PICTURE_REQ =  0x1045;
    public final static long SNAP_VIDEO_REQ =  0x1046;
    public final static long ROTATE_CAMERA_REQ =  0x1048;
    public final static long ROTATE_CAMERA_RSP = 0x80001048L;
	public final static long RDT_DOWNLOAD_REQ =  0x1090;
	public final static long RDT_DOWNLOAD_RSP = 0x80001090L;
	public final static long DELETE_FILE_REQ =  0x1091;
	public final static long DELETE_FILE_RSP = 0x80001091L;
	
	/**
	 * The playback IDs 0x1060 to 0x1063 each have a response with bit 31 set. They are declared
	 * out of numeric order, so look them up by name, not by position.
	 */
	public final static long PAUSE_RESUME_VIDEO_REQ =  0x1062;
	public final static long PAUSE_RESUME_VIDEO_RSP = 0x80001062L;
	public final static long PLAY_VIDEO_REQ =  0x1060;
	public final static long PLAY_VIDEO_RSP = 0x80001060L;
	public final static long SEEK_VIDEO_REQ =  0x1063;
	public final static long SEEK_VIDEO_RSP = 0x80001063L;
	public final static long VIDEO_END_REQ =  0x1061;
	public final static long VIDEO_END_RSP = 0x80001061L;
	public final static long BIND_CLOSE_MONITOR_REQ =  0x1049;	

	public final static long TERM_FAULT_NOTIFY_REQ =  0x1080;
	public final static long TERM_FAULT_NOTIFY_RSP = 0x80001080L;
	public final static long FORMAT_TF_CARD_REQ =  0x10A1;
	public final static long FORMAT_TF_CARD_RSP = 0x800010A1L;
	public final static long FORMAT_TF_CARD_NOITFY_REQ =  0x10A2;
	public final static long FORMAT_TF_CARD_NOITFY_RSP = 0x800010A2L;
	
	public final static long CHECK_TERM_FIRMWARE_REQ =  0x1072;
	public final static long CHECK_TERM_FIRMWARE_RSP = 0x80001072L;

	public final static long QUERY_FIRMWARE_REQ =  0x1070;
	public final static long QUERY_FIRMWARE_RSP =  0x80001070L;
	
	/**
	 * Two separate upgrade pairs exist, 0x1071 and 0x1075, each with its own response. Code that
	 * matches one ID does not match the other.
	 */
	public final static long UPGRADE_REQ_BEFORE20 =  0x1071;
	public final static long UPGRADE_RSP_BEFORE20 =  0x80001071L;

	public final static long UPGRADE_REQ_AFTER20 =  0x1075;
	public final static long UPGRADE_RSP_AFTER20 =  0x80001075L;
	
	public final static long MATCH_RC_REQ =  0x1073;
	public final static long MATCH_RC_RSP =  0x80001073L;
	
	public final static long MATCH_RC_NOTIFY_REQ =  0x1074;
	public final static long MATCH_RC_NOTIFY_RSP =  0x80001074L;
	
	public final static long FTP_SYNC_REQ =  0x1047;
	public final static long FTP_SYNC_RSP =  0x80001047L;
	public final static long GET_MEDIA_FORMAT_REQ =  0x104A;
	public final static long GET_MEDIA_FORMAT_RSP =  0x8000104AL;
	public final static long GET_POSITION_REQ =  0x1050;
	public final static long GET_POSITION_RSP =  0x80001050L;
	public final static long FEATURE_SYNC_REQ =  0x1022;
	public final static long FEATURE_SYNC_RSP =  0x80001022L;	
	
	
	/**
	 * IDs from here to the end fall in the 0x11xx and 0x12xx blocks. Among them, only
	 * SET_MICROPHONE_STATE has a response constant.
	 */
	public final static long SET_MICROPHONE_STATE_REQ = 0x1203;
	public final static long SET_MICROPHONE_STATE_RSP = 0x80001203L;
	
	public final static long MODIFY_CAMERA_MOVE_REQ = 0x1103;
	public final static long MODIFY_WATER_MARK_REQ = 0x1100;
	public final static long REBOOT_TERM_REQ = 0x1101;
	public final static long RESET_TERM_REQ = 0x1102;
	public final static long EQUIP_NIGHT_VISION_REQ = 0x1104;
	public final static long MODIFY_NIGHT_VISION_REQ = 0x1105;
	public final static long MODIFY_ON_OFF_REQ = 0x1106;
	public final static long MODIFY_VIBRATION_MESSAGE_REQ = 0x1107;	

	public final static long SET_TERM_HOME_MODEL_REQ = 0x1201;	
	public final static long SET_TERM_VEHICLE_MODEL_REQ = 0x1202;
	
	public final static long TRANSFORM_VIDEO_REQ = 0x1204;
	public final static long SETTING_APN_REQ = 0x1205;
	
}
