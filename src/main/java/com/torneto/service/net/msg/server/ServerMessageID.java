/*
 * Numeric message IDs exchanged with the server, kept as long constants so that 32-bit values with
 * the top bit set stay positive. Each response ID is its request ID with bit 0x80000000 set:
 * PHONE_LOGIN_REQ 0x12 pairs with PHONE_LOGIN_RSP 0x80000012, and that bit on its own, 0x80000000,
 * is the general response. Several requests, such as heartbeat, logout and the modify requests,
 * have no response constant. The constants are grouped by feature, not sorted by value.
 */
package com.torneto.service.net.msg.server;

/**
 * 与服务器消息id
 */
public class ServerMessageID {

    // 未知的消息ID
    public static final long UNKNOWN = 0xFFFFFFFFL;

    // 服务器通用响应消息/手机通用响应消息
    public static final long SERVER_GEN_RSP = 0x80000000L;

    // 终端状态消息通知
    public static final long SERVER_MESSAGE_NOTIFY_REQ = 0x01L;         // 老久协议
    /**
     * 0x01 OR 0x80000000 gives 0x80000001, the same top-bit rule that every paired response below
     * follows.
     */
    public static final long SERVER_MESSAGE_NOTIFY_RSP = 0x80000001L;   // 老久协议

    // 终端状态通知
    public static final long TERM_STATE_NOTIFY_REQ = 0x02;
    /**
     * The request above is written as the int literal 0x02. It widens to the same long value, so
     * this pair still differs only by the top bit.
     */
    public static final long TERM_STATE_NOTIFY_RSP = 0x80000002L;

    // 终端报警开关推送
    public static final long TERM_WARNING_CHANGED_REQ = 0x03L;
    public static final long TERM_WARNING_CHANGED_RSP = 0x80000003L;

    // 手机获取服务器离线消息
    public static final long PHONE_GET_OFFLINE_MESSAGE_REQ = 0x04L;
    public static final long PHONE_GET_OFFLINE_MESSAGE_RSP = 0x80000004L;

    // 手机删除服务器离线消息
    public static final long PHONE_DEL_OFFLINE_MESSAGE_REQ = 0x05L;
    public static final long PHONE_DEL_OFFLINE_MESSAGE_RSP = 0x80000005L;

    /**
     * Requests from 0x10 upward have no group comment but pair the same way, so 0x10 maps to
     * 0x80000010.
     */
    public static final long PHONE_CODE_REQ = 0x10L;
    public static final long PHONE_CODE_RSP = 0x80000010L;

    public static final long PHONE_REGIST_REQ = 0x11L;
    public static final long PHONE_REGIST_RSP = 0x80000011L;

    public static final long PHONE_LOGIN_REQ = 0x12L;
    public static final long PHONE_LOGIN_RSP = 0x80000012L;

    /**
     * No response ID is declared for logout; 0x80000013 does not appear here.
     */
    public static final long PHONE_LOGOUT_REQ = 0x13L;

    /**
     * The modify-head and modify-nick requests likewise have no paired response constant.
     */
    public static final long MODIFY_HEAD_REQ = 0x15L;

    public static final long MODIFY_NICK_REQ = 0x16L;
    /**
     * GET_NICK_REQ, 0x18, is declared before MODIFY_PSWD_REQ, 0x17. Match IDs by value, not by
     * their place in the source.
     */
    public static final long GET_NICK_REQ = 0x18L;
    public static final long GET_NICK_RSP = 0x80000018L;

    public static final long MODIFY_PSWD_REQ = 0x17L;
    public static final long MODIFY_PSWD_RSP = 0x80000017L;

    public static final long GET_HEAD_REQ = 0x19L;
    public static final long GET_HEAD_RSP = 0x80000019L;


    /**
     * The three modify requests 0x1A to 0x1C have no response IDs.
     */
    public static final long MODIFY_SEX_REQ = 0x1AL;
    public static final long MODIFY_ACCEPT_NOTIFICATION_REQ = 0x1BL;
    public static final long MODIFY_ACCEPT_REMOTEVIEWING_REQ = 0x1CL;

    public static final long QUERY_CONFIGURATION_REQ = 0x1DL;
    public static final long QUERY_CONFIGURATION_RSP = 0x8000001DL;

    //绑定解绑定
    public static final long BIND_TERM_REQ = 0x20L;
    public static final long BIND_TERM_RSP = 0x80000020L;

    public static final long BIND_LIST_REQ = 0x21L;
    public static final long BIND_LIST_RSP = 0x80000021L;

    public static final long QUERY_TERM_BIND_STATE_REQ = 0x22L;
    public static final long QUERY_TERM_BIND_STATE_RSP = 0x80000022L;

    public static final long BIND_LIST_NEW_REQ = 0x23L;
    public static final long BIND_LIST_NEW_RSP = 0x80000023L;

    //第三方登陆注册
    public static final long THIRD_PART_LOGIN_REQ = 0x24L;
    public static final long THIRD_PART_LOGIN_RSP = 0x80000024L;

    public static final long THIRD_PART_BIND_REQ = 0x25L;
    public static final long THIRD_PART_BIND_RSP = 0x80000025L;

    /**
     * 0x27 is declared ahead of 0x26. The values, not the declaration order, identify the
     * messages.
     */
    public static final long CHANGE_BIND_TEL_REQ = 0x27L;
    public static final long CHANGE_BIND_TEL_RSP = 0x80000027L;

    public static final long THIRD_PART_REGISTER_REQ = 0x26L;
    public static final long THIRD_PART_REGISTER_RSP = 0x80000026L;

    public static final long DEVICE_SHARE_REQ = 0x28L;
    public static final long DEVICE_SHARE_RSP = 0x80000028L;


    /**
     * Heartbeat 0x30 has no response constant.
     */
    public static final long HEART_BEAT_REQ = 0x30L;

    public static final long KICK_NOTIFY_REQ = 0x31L;
    public static final long KICK_NOTIFY_RSP = 0x80000031L;

    //请求直播
    public static final long LIVE_PHONE_REQ = 0x40L;
    public static final long LIVE_PHONE_RSP = 0x80000040L;
    /**
     * The live IDs come in phone and server variants at consecutive values: 0x40/0x41 for the
     * request, 0x42/0x43 for apply and 0x44/0x45 for result, each with its top-bit response.
     */
    public static final long LIVE_SERVER_REQ = 0x41L;
    public static final long LIVE_SERVER_RSP = 0x80000041L;
    public static final long LIVE_PHONE_APPLY_REQ = 0x42L;
    public static final long LIVE_PHONE_APPLY_RSP = 0x80000042L;
    public static final long LIVE_SERVER_APPLY_REQ = 0x43L;
    public static final long LIVE_SERVER_APPLY_RSP = 0x80000043L;
    public static final long LIVE_PHONE_RESULT_REQ = 0x44L;
    public static final long LIVE_PHONE_RESULT_RSP = 0x80000044L;
    public static final long LIVE_SERVER_RESULT_REQ = 0x45L;
    public static final long LIVE_SERVER_RESULT_RSP = 0x80000045L;

    /**
     * No constant takes 0x46; opinion is 0x47 and has no response ID.
     */
    public static final long OPINION_REQ = 0x47L;

    public static final long GET_FLOW_REQ = 0x48L;
    public static final long GET_FLOW_RSP = 0x80000048L;

    public static final long GET_TERM_POSITION_REQ = 0x49L;
    public static final long GET_TERM_POSITION_RSP = 0x80000049L;

    /**
     * Status query 0x53 is declared before wake 0x51, and no constant takes 0x52.
     */
    public static final long QUERY_TERM_STATUS_REQ = 0x53L;
    public static final long QUERY_TERM_STATUS_RSP = 0x80000053L;

    //唤醒终端
    public static final long WAKE_TERM_REQ = 0x51L;
    public static final long WAKE_TERM_RSP = 0x80000051L;

    //检查版本更新
    public static final long CHECK_VERSION_INFO_NEW_REQ = 0x61L;
    public static final long CHECK_VERSION_INFO_NEW_RSP = 0x80000061L;
    
    /**
     * The RTMP IDs sit in a separate 0x200 range, and the same top-bit rule maps 0x201 to
     * 0x80000201.
     */
    public static final long START_RTMP_REQ = 0x201L;
    public static final long START_RTMP_RSP = 0x80000201L;

    /**
     * Stop and RTMP heartbeat, 0x202 and 0x203, have no response IDs.
     */
    public static final long STOP_RTMP_REQ = 0x202L;

    public static final long RTMP_HEART_BEAT_REQ = 0x203L;

    /**
     * The old version check, 0x70, is numerically above the new one at 0x61.
     */
    public static final long CHECK_VERSION_INFO_OLD_REQ = 0x70L;
    public static final long CHECK_VERSION_INFO_OLD_RSP = 0x80000070L;
    
    //808 终端设备号查询
    public static final long QUERY_808_DEVICE_NUMBER_REQ = 0x66;
    /**
     * As with 0x02, the requests 0x66 to 0x68 are int literals widened to long. Each response adds
     * the top bit.
     */
    public static final long QUERY_808_DEVICE_NUMBER_RSP = 0x80000066L;
    
    public static final long QUERY_SIM_ACCESS_CODE_REQ = 0x67;
    public static final long QUERY_SIM_ACCESS_CODE_RSP = 0x80000067L;
    
    public static final long QUERY_DEVICE_NUMBER_BY_808_REQ = 0x68;
    public static final long QUERY_DEVICE_NUMBER_BY_808_RSP = 0x80000068L;
}
