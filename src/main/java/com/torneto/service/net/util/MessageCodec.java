/*
 * Converts message objects to and from binary frames for three channels: a server protocol, a
 * peer-to-peer protocol with a terminal, and an assist protocol. It also produces XML or JSON text
 * for HTTP. Static tables built at class load map each numeric id to a class for decoding, and
 * each class back to its id for sending. Encoding and decoding walk a message's fields by
 * reflection, in the order ReflectExtUtil.getDeclaredSortedFileds returns, and dispatch on field
 * type through encodeField and decodeField, so both ends must see the same fields in the same
 * order. Server frames add a header, optional AES body encryption with zero padding, and a
 * trailing XOR checksum. Most top-level methods catch their own failures, print them, and return
 * null.
 */
package com.torneto.service.net.util;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.net.msg.server.BindListReq;
import com.torneto.service.net.msg.server.BindListRsp;
import com.torneto.service.net.msg.server.BindTermReq;
import com.torneto.service.net.msg.server.BindTermRsp;
import com.torneto.service.net.msg.server.ChangeBindTelReq;
import com.torneto.service.net.msg.server.ChangeBindTelRsp;
import com.torneto.service.net.msg.server.CheckVersionInfoNewReq;
import com.torneto.service.net.msg.server.CheckVersionInfoNewRsp;
import com.torneto.service.net.msg.server.CheckVersionInfoOldReq;
import com.torneto.service.net.msg.server.CheckVersionInfoOldRsp;
import com.torneto.service.net.msg.server.DeviceShareReq;
import com.torneto.service.net.msg.server.DeviceShareRsp;
import com.torneto.service.net.msg.server.FlowReq;
import com.torneto.service.net.msg.server.FlowRsp;
import com.torneto.service.net.msg.server.GetHeadPortraitReq;
import com.torneto.service.net.msg.server.GetHeadPortraitRsp;
import com.torneto.service.net.msg.server.GetOfflineMessageReq;
import com.torneto.service.net.msg.server.GetOfflineMessageRsp;
import com.torneto.service.net.msg.server.GetTermPositionReq;
import com.torneto.service.net.msg.server.GetTermPositionRsp;
import com.torneto.service.net.msg.server.GetTextInfomationReq;
import com.torneto.service.net.msg.server.GetTextInformationRsp;
import com.torneto.service.net.msg.server.HeartBeatReq;
import com.torneto.service.net.msg.server.HttpMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.net.msg.server.JoinLiveTelecastReq;
import com.torneto.service.net.msg.server.JoinLiveTelecastRsp;
import com.torneto.service.net.msg.server.KickNotifyReq;
import com.torneto.service.net.msg.server.KickNotifyRsp;
import com.torneto.service.net.msg.server.LiveTelecastReq;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyRsp;
import com.torneto.service.net.msg.server.LiveTelecastRsp;
import com.torneto.service.net.msg.server.ModifyAcceptNotificationReq;
import com.torneto.service.net.msg.server.ModifyAcceptRemoteViewingReq;
import com.torneto.service.net.msg.server.ModifyHeadPortraitReq;
import com.torneto.service.net.msg.server.ModifyNicknameReq;
import com.torneto.service.net.msg.server.ModifyPasswordReq;
import com.torneto.service.net.msg.server.ModifyPasswordRsp;
import com.torneto.service.net.msg.server.ModifySexReq;
import com.torneto.service.net.msg.server.OpinionReq;
import com.torneto.service.net.msg.server.PhoneLoginReq;
import com.torneto.service.net.msg.server.PhoneLoginRsp;
import com.torneto.service.net.msg.server.PhoneLogoutReq;
import com.torneto.service.net.msg.server.PhoneRegistReq;
import com.torneto.service.net.msg.server.PhoneRegistRsp;
import com.torneto.service.net.msg.server.PhoneVerifyCodeReq;
import com.torneto.service.net.msg.server.PhoneVerifyCodeRsp;
import com.torneto.service.net.msg.server.Query808DevNumReq;
import com.torneto.service.net.msg.server.Query808DevNumRsp;
import com.torneto.service.net.msg.server.QueryBindInfoReq;
import com.torneto.service.net.msg.server.QueryBindInfoRsp;
import com.torneto.service.net.msg.server.QueryConfigurationReq;
import com.torneto.service.net.msg.server.QueryConfigurationRsp;
import com.torneto.service.net.msg.server.QueryDevNumBy808Req;
import com.torneto.service.net.msg.server.QueryDevNumBy808Rsp;
import com.torneto.service.net.msg.server.QuerySIMAccessCodeReq;
import com.torneto.service.net.msg.server.QuerySIMAccessCodeRsp;
import com.torneto.service.net.msg.server.QueryTermBindStateReq;
import com.torneto.service.net.msg.server.QueryTermBindStateRsp;
import com.torneto.service.net.msg.server.QueryTermStatusReq;
import com.torneto.service.net.msg.server.QueryTermStatusRsp;
import com.torneto.service.net.msg.server.RemoveOfflineMessageReq;
import com.torneto.service.net.msg.server.RemoveOfflineMessageRsp;
import com.torneto.service.net.msg.server.RtmpHeartBeatReq;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.net.msg.server.ServerJoinLiveTelecastReq;
import com.torneto.service.net.msg.server.ServerJoinLiveTelecastRsp;
import com.torneto.service.net.msg.server.ServerLiveTelecastReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastResultNotifyRsp;
import com.torneto.service.net.msg.server.ServerLiveTelecastRsp;
import com.torneto.service.net.msg.server.ServerMessage;
import com.torneto.service.net.msg.server.ServerMessageNotifyReq;
import com.torneto.service.net.msg.server.ServerMsgNotifyRsp;
import com.torneto.service.net.msg.server.ServerResponseMessage;
import com.torneto.service.net.msg.server.StartRtmpReq;
import com.torneto.service.net.msg.server.StartRtmpRsp;
import com.torneto.service.net.msg.server.StopRtmpReq;
import com.torneto.service.net.msg.server.TermStateNotifyReq;
import com.torneto.service.net.msg.server.TermStateNotifyRsp;
import com.torneto.service.net.msg.server.TermWarningChangedReq;
import com.torneto.service.net.msg.server.TermWarningChangedRsp;
import com.torneto.service.net.msg.server.ThirdPartBindReq;
import com.torneto.service.net.msg.server.ThirdPartBindRsp;
import com.torneto.service.net.msg.server.ThirdPartLoginReq;
import com.torneto.service.net.msg.server.ThirdPartLoginRsp;
import com.torneto.service.net.msg.server.ThirdPartRegisterReq;
import com.torneto.service.net.msg.server.ThirdPartRegisterRsp;
import com.torneto.service.net.msg.server.WakeTermReq;
import com.torneto.service.net.msg.server.WakeTermRsp;
import com.torneto.service.net.msg.term.CheckTermFirmwareReq;
import com.torneto.service.net.msg.term.CheckTermFirmwareRsp;
import com.torneto.service.net.msg.term.DeleteFileReq;
import com.torneto.service.net.msg.term.DeleteFileRsp;
import com.torneto.service.net.msg.term.DiscardSpecificConnectionReq;
import com.torneto.service.net.msg.term.EquipNightVisionReq;
import com.torneto.service.net.msg.term.FeatureSyncReq;
import com.torneto.service.net.msg.term.FeatureSyncRsp;
import com.torneto.service.net.msg.term.FormatTFCardNotifyReq;
import com.torneto.service.net.msg.term.FormatTFCardNotifyRsp;
import com.torneto.service.net.msg.term.FormatTFCardReq;
import com.torneto.service.net.msg.term.FormatTFCardRsp;
import com.torneto.service.net.msg.term.FtpSyncReq;
import com.torneto.service.net.msg.term.FtpSyncRsp;
import com.torneto.service.net.msg.term.GetMediaFormatReq;
import com.torneto.service.net.msg.term.GetMediaFormatRsp;
import com.torneto.service.net.msg.term.GetPositionReq;
import com.torneto.service.net.msg.term.GetPositionRsp;
import com.torneto.service.net.msg.term.MatchRCNotifyReq;
import com.torneto.service.net.msg.term.MatchRCNotifyRsp;
import com.torneto.service.net.msg.term.MatchRCReq;
import com.torneto.service.net.msg.term.MatchRCRsp;
import com.torneto.service.net.msg.term.MicrophoneStateReq;
import com.torneto.service.net.msg.term.MicrophoneStateRsp;
import com.torneto.service.net.msg.term.ModifyCameraMoveReq;
import com.torneto.service.net.msg.term.ModifyNightVisionReq;
import com.torneto.service.net.msg.term.ModifyOnOffPromptReq;
import com.torneto.service.net.msg.term.ModifyRecordDurationReq;
import com.torneto.service.net.msg.term.ModifyRecordStoragePercentReq;
import com.torneto.service.net.msg.term.ModifyRemoteConnectPromptReq;
import com.torneto.service.net.msg.term.ModifyRemoteSnapSyncReq;
import com.torneto.service.net.msg.term.ModifySleepTimeReq;
import com.torneto.service.net.msg.term.ModifyTermApnReq;
import com.torneto.service.net.msg.term.ModifyTermNameReq;
import com.torneto.service.net.msg.term.ModifyVibrationMessageReq;
import com.torneto.service.net.msg.term.ModifyVibrationSensReq;
import com.torneto.service.net.msg.term.ModifyVoiceBroadcastReq;
import com.torneto.service.net.msg.term.ModifyWaterMarkReq;
import com.torneto.service.net.msg.term.ModifyWifiPasswordReq;
import com.torneto.service.net.msg.term.MonitorDisconnectReq;
import com.torneto.service.net.msg.term.MonitorDisconnectRsp;
import com.torneto.service.net.msg.term.P2PHeartbeatReq;
import com.torneto.service.net.msg.term.P2PMessage;
import com.torneto.service.net.msg.term.P2PPhoneLoginReq;
import com.torneto.service.net.msg.term.P2PPhoneLoginRsp;
import com.torneto.service.net.msg.term.P2PResponseMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.net.msg.term.PauseResumeVideoReq;
import com.torneto.service.net.msg.term.PauseResumeVideoRsp;
import com.torneto.service.net.msg.term.PlayVideoReq;
import com.torneto.service.net.msg.term.PlayVideoRsp;
import com.torneto.service.net.msg.term.QueryDevNumReq;
import com.torneto.service.net.msg.term.QueryDevNumRsp;
import com.torneto.service.net.msg.term.QueryFirmwareReq;
import com.torneto.service.net.msg.term.QueryFirmwareRsp;
import com.torneto.service.net.msg.term.QueryParamReq;
import com.torneto.service.net.msg.term.QueryParamRsp;
import com.torneto.service.net.msg.term.RDTDownloadReq;
import com.torneto.service.net.msg.term.RDTDownloadRsp;
import com.torneto.service.net.msg.term.RebootTermReq;
import com.torneto.service.net.msg.term.RecordQualityReq;
import com.torneto.service.net.msg.term.ResetTermReq;
import com.torneto.service.net.msg.term.RotateCameraReq;
import com.torneto.service.net.msg.term.RotateCameraRsp;
import com.torneto.service.net.msg.term.SeekVideoReq;
import com.torneto.service.net.msg.term.SeekVideoRsp;
import com.torneto.service.net.msg.term.SetRecordAudioReq;
import com.torneto.service.net.msg.term.SetTermHomeModelReq;
import com.torneto.service.net.msg.term.SetTermVehicleModelReq;
import com.torneto.service.net.msg.term.SnapPictureReq;
import com.torneto.service.net.msg.term.SnapVideoReq;
import com.torneto.service.net.msg.term.StartMonitorReq;
import com.torneto.service.net.msg.term.StartVaReq;
import com.torneto.service.net.msg.term.StopMonitorReq;
import com.torneto.service.net.msg.term.StopVaReq;
import com.torneto.service.net.msg.term.SyncTimeReq;
import com.torneto.service.net.msg.term.TermFaultNotifyReq;
import com.torneto.service.net.msg.term.TermFaultNotifyRsp;
import com.torneto.service.net.msg.term.TransformVideoReq;
import com.torneto.service.net.msg.term.UpgradeTermReqAfter20;
import com.torneto.service.net.msg.term.UpgradeTermReqBefore20;
import com.torneto.service.net.msg.term.UpgradeTermRspAfter20;
import com.torneto.service.net.msg.term.UpgradeTermRspBefore20;
import com.torneto.service.net.msg.term.VideoEndReq;
import com.torneto.service.net.msg.term.VideoEndRsp;
import com.torneto.service.net.msg.term.WifiVideoQualityReq;
import com.torneto.service.net.msg.term.assist.GetTermInfoReq;
import com.torneto.service.net.msg.term.assist.GetTermInfoRsp;
import com.torneto.service.net.msg.term.assist.P2PAssistMessage;
import com.torneto.service.net.msg.term.assist.P2PAssistResponse;
import com.torneto.service.net.type.BindInfo;
import com.torneto.service.net.type.BindList;
import com.torneto.service.net.type.Jpeg;
import com.torneto.service.net.type.MessageNotification;
import com.torneto.service.net.type.ThirdPartInfoString;
import com.torneto.service.service.upgrade.Version;
import com.torneto.service.util.AESUtil;
import com.torneto.service.util.Logger;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Silences Android lint's advice to use SparseArray in place of these HashMaps with Long keys.
 */
@SuppressLint("UseSparseArrays")
public class MessageCodec {
    
    /**
     * Decoding table for server frames: maps the message id read from the header to the class to
     * instantiate. A response id is its request id with the top bit 0x80000000 set, e.g.
     * PhoneLoginReq 0x12 and PhoneLoginRsp 0x80000012. ServerGenRsp at 0x80000000 has no request
     * partner.
     */
    private static Map<Long, Class<? extends ServerMessage>> serverMessageClassMap = null;
    /**
     * Reverse table read by getServerMessageId. It is filled by hand alongside
     * serverMessageClassMap, so an id changed in one table and not the other makes sent and
     * received ids disagree.
     */
    private static Map<Class<? extends ServerMessage>, Long> serverMessageIdMap = null;
    
    /**
     * Decoding table for terminal messages. The id is not part of the payload; the caller passes
     * it to decodeP2PMessage.
     */
    private static Map<Long, Class<? extends P2PMessage>> p2pMessageClassMap = null;
    /**
     * Reverse table for sending, and not a mirror of p2pMessageClassMap. StartMonitorReq,
     * SyncTimeReq and MatchRCReq appear only here, so they can be given an id but not decoded.
     * MatchRCRsp and MatchRCNotifyReq appear only in the class map, so getP2PMessageId returns
     * 0xffffffff for them.
     */
    private static Map<Class<? extends P2PMessage>, Long> p2pMessageIdMap = null;
    
    /**
     * The assist channel has only a decoding table. encodeP2PAssisstMessage writes whatever id the
     * message object already holds.
     */
    private static Map<Long, Class<? extends P2PAssistMessage>> p2pAssistMsgClassMap = null;
    
    static {
        // Requests such as PhoneLogoutReq and HeartBeatReq have no matching 0x8 entry, so a reply
        // with such an id cannot be decoded. decodeServerMessage returns null for any id not
        // listed in this map.
        serverMessageClassMap = new HashMap<Long, Class<? extends ServerMessage>>();
        serverMessageClassMap.put(0x80000000L, ServerGenRsp.class);
        serverMessageClassMap.put(0x00000001L, ServerMessageNotifyReq.class);
        serverMessageClassMap.put(0x80000001L, ServerMsgNotifyRsp.class);
        serverMessageClassMap.put(0x00000002L, TermStateNotifyReq.class);
        serverMessageClassMap.put(0x80000002L, TermStateNotifyRsp.class);
        serverMessageClassMap.put(0x00000012L, PhoneLoginReq.class);
        serverMessageClassMap.put(0x80000012L, PhoneLoginRsp.class);
        serverMessageClassMap.put(0x00000010L, PhoneVerifyCodeReq.class);
        serverMessageClassMap.put(0x80000010L, PhoneVerifyCodeRsp.class);
        serverMessageClassMap.put(0x00000011L, PhoneRegistReq.class);
        serverMessageClassMap.put(0x80000011L, PhoneRegistRsp.class);
        serverMessageClassMap.put(0x00000013L, PhoneLogoutReq.class);
        serverMessageClassMap.put(0x00000015L, ModifyHeadPortraitReq.class);
        serverMessageClassMap.put(0x00000016L, ModifyNicknameReq.class);
        serverMessageClassMap.put(0x00000017L, ModifyPasswordReq.class);
        serverMessageClassMap.put(0x80000017L, ModifyPasswordRsp.class);
        serverMessageClassMap.put(0x00000018L, GetTextInfomationReq.class);
        serverMessageClassMap.put(0x80000018L, GetTextInformationRsp.class);
        serverMessageClassMap.put(0x00000019L, GetHeadPortraitReq.class);
        serverMessageClassMap.put(0x80000019L, GetHeadPortraitRsp.class);
        serverMessageClassMap.put(0x00000020L, BindTermReq.class);
        serverMessageClassMap.put(0x80000020L, BindTermRsp.class);
        serverMessageClassMap.put(0x00000021L, BindListReq.class);
        serverMessageClassMap.put(0x80000021L, BindListRsp.class);
        serverMessageClassMap.put(0x00000023L, QueryBindInfoReq.class);
        serverMessageClassMap.put(0x80000023L, QueryBindInfoRsp.class);
        serverMessageClassMap.put(0x00000030L, HeartBeatReq.class);
        serverMessageClassMap.put(0x00000040L, LiveTelecastReq.class);
        serverMessageClassMap.put(0x80000040L, LiveTelecastRsp.class);
        serverMessageClassMap.put(0x00000041L, ServerLiveTelecastReq.class);
        serverMessageClassMap.put(0x80000041L, ServerLiveTelecastRsp.class);
        serverMessageClassMap.put(0x00000042L, JoinLiveTelecastReq.class);
        serverMessageClassMap.put(0x80000042L, JoinLiveTelecastRsp.class);
        serverMessageClassMap.put(0x00000043L, ServerJoinLiveTelecastReq.class);
        serverMessageClassMap.put(0x80000043L, ServerJoinLiveTelecastRsp.class);
        serverMessageClassMap.put(0x00000044L, LiveTelecastResultNotifyReq.class);
        serverMessageClassMap.put(0x80000044L, LiveTelecastResultNotifyRsp.class);
        serverMessageClassMap.put(0x00000045L, ServerLiveTelecastResultNotifyReq.class);
        serverMessageClassMap.put(0x80000045L, ServerLiveTelecastResultNotifyRsp.class);
        serverMessageClassMap.put(0x00000051L, WakeTermReq.class);
        serverMessageClassMap.put(0x80000051L, WakeTermRsp.class);
        serverMessageClassMap.put(0x00000053L, QueryTermStatusReq.class);
        serverMessageClassMap.put(0x80000053L, QueryTermStatusRsp.class);
        serverMessageClassMap.put(0x00000061L, CheckVersionInfoNewReq.class);
        serverMessageClassMap.put(0x80000061L, CheckVersionInfoNewRsp.class);
        serverMessageClassMap.put(0x00000022L, QueryTermBindStateReq.class);
        serverMessageClassMap.put(0x80000022L, QueryTermBindStateRsp.class);
        serverMessageClassMap.put(0x0000001AL, ModifySexReq.class); // 暂无rsp
        serverMessageClassMap.put(0x0000001BL, ModifyAcceptNotificationReq.class); // 暂无rsp
        serverMessageClassMap.put(0x0000001CL, ModifyAcceptRemoteViewingReq.class); // 暂无rsp
        serverMessageClassMap.put(0x00000070L, CheckVersionInfoOldReq.class);
        serverMessageClassMap.put(0x80000070L, CheckVersionInfoOldRsp.class);
        serverMessageClassMap.put(0x00000047L, OpinionReq.class);
        serverMessageClassMap.put(0x00000048L, FlowReq.class);
        serverMessageClassMap.put(0x80000048L, FlowRsp.class);
        serverMessageClassMap.put(0x00000031L, KickNotifyReq.class);
        serverMessageClassMap.put(0x80000031L, KickNotifyRsp.class);
        
        // Offline message retrieval and removal use ids 4 and 5; test round-trips the response at
        // 0x80000004.
        serverMessageClassMap.put(0x00000004L, GetOfflineMessageReq.class);
        serverMessageClassMap.put(0x80000004L, GetOfflineMessageRsp.class);
        serverMessageClassMap.put(0x00000005L, RemoveOfflineMessageReq.class);
        serverMessageClassMap.put(0x80000005L, RemoveOfflineMessageRsp.class);
        
        serverMessageClassMap.put(0x00000066L, Query808DevNumReq.class); //808接入码电话号码查询
        serverMessageClassMap.put(0x80000066L, Query808DevNumRsp.class);
        serverMessageClassMap.put(0x00000067L, QuerySIMAccessCodeReq.class);
        serverMessageClassMap.put(0x80000067L, QuerySIMAccessCodeRsp.class); 
        serverMessageClassMap.put(0x00000068L, QueryDevNumBy808Req.class); 
        serverMessageClassMap.put(0x80000068L, QueryDevNumBy808Rsp.class); 
        
        serverMessageClassMap.put(0x00000049L, GetTermPositionReq.class);
        serverMessageClassMap.put(0x80000049L, GetTermPositionRsp.class);
        serverMessageClassMap.put(0x0000001DL, QueryConfigurationReq.class);
        serverMessageClassMap.put(0x8000001DL, QueryConfigurationRsp.class);
        serverMessageClassMap.put(0x00000024L, ThirdPartLoginReq.class);
        serverMessageClassMap.put(0x80000024L, ThirdPartLoginRsp.class);
        serverMessageClassMap.put(0x00000025L, ThirdPartBindReq.class);
        serverMessageClassMap.put(0x80000025L, ThirdPartBindRsp.class);
        serverMessageClassMap.put(0x00000026L, ThirdPartRegisterReq.class);
        serverMessageClassMap.put(0x80000026L, ThirdPartRegisterRsp.class);
        serverMessageClassMap.put(0x00000027L, ChangeBindTelReq.class);
        serverMessageClassMap.put(0x80000027L, ChangeBindTelRsp.class);
        serverMessageClassMap.put(0x00000028L, DeviceShareReq.class);
        serverMessageClassMap.put(0x80000028L, DeviceShareRsp.class);
        serverMessageClassMap.put(0x00000003L, TermWarningChangedReq.class);
        serverMessageClassMap.put(0x80000003L, TermWarningChangedRsp.class);
        
        // The RTMP messages use the 0x2xx range. Among them only StartRtmpReq has a registered
        // response class.
        serverMessageClassMap.put(0x00000201L, StartRtmpReq.class);
        serverMessageClassMap.put(0x80000201L, StartRtmpRsp.class);
        serverMessageClassMap.put(0x00000202L, StopRtmpReq.class);
        serverMessageClassMap.put(0x00000203L, RtmpHeartBeatReq.class);
        
        serverMessageIdMap = new HashMap<Class<? extends ServerMessage>, Long>();
        serverMessageIdMap.put(ServerGenRsp.class, 0x80000000L);
        serverMessageIdMap.put(ServerMessageNotifyReq.class, 0x00000001L);
        serverMessageIdMap.put(ServerMsgNotifyRsp.class, 0x80000001L);
        serverMessageIdMap.put(TermStateNotifyReq.class, 0x00000002L);
        serverMessageIdMap.put(TermStateNotifyRsp.class, 0x80000002L);
        serverMessageIdMap.put(PhoneLoginReq.class, 0x00000012L);
        serverMessageIdMap.put(PhoneLoginRsp.class, 0x80000012L);
        serverMessageIdMap.put(PhoneVerifyCodeReq.class, 0x00000010L);
        serverMessageIdMap.put(PhoneVerifyCodeRsp.class, 0x80000010L);
        serverMessageIdMap.put(PhoneRegistReq.class, 0x00000011L);
        serverMessageIdMap.put(PhoneRegistRsp.class, 0x80000011L);
        serverMessageIdMap.put(PhoneLogoutReq.class, 0x00000013L);
        serverMessageIdMap.put(ModifyHeadPortraitReq.class, 0x00000015L);
        serverMessageIdMap.put(ModifyNicknameReq.class, 0x00000016L);
        serverMessageIdMap.put(ModifyPasswordReq.class, 0x00000017L);
        serverMessageIdMap.put(ModifyPasswordRsp.class, 0x80000017L);
        serverMessageIdMap.put(GetTextInfomationReq.class, 0x00000018L);
        serverMessageIdMap.put(GetTextInformationRsp.class, 0x80000018L);
        serverMessageIdMap.put(GetHeadPortraitReq.class, 0x00000019L);
        serverMessageIdMap.put(GetHeadPortraitRsp.class, 0x80000019L);
        serverMessageIdMap.put(BindTermReq.class, 0x00000020L);
        serverMessageIdMap.put(BindTermRsp.class, 0x80000020L);
        serverMessageIdMap.put(BindListReq.class, 0x00000021L);
        serverMessageIdMap.put(BindListRsp.class, 0x80000021L);
        serverMessageIdMap.put(QueryBindInfoReq.class, 0x00000023L);
        serverMessageIdMap.put(QueryBindInfoRsp.class, 0x80000023L);
        serverMessageIdMap.put(HeartBeatReq.class, 0x00000030L);
        serverMessageIdMap.put(LiveTelecastReq.class, 0x00000040L);
        serverMessageIdMap.put(LiveTelecastRsp.class, 0x80000040L);
        serverMessageIdMap.put(ServerLiveTelecastReq.class, 0x00000041L);
        serverMessageIdMap.put(ServerLiveTelecastRsp.class, 0x80000041L);
        serverMessageIdMap.put(JoinLiveTelecastReq.class, 0x00000042L);
        serverMessageIdMap.put(JoinLiveTelecastRsp.class, 0x80000042L);
        serverMessageIdMap.put(ServerJoinLiveTelecastReq.class, 0x00000043L);
        serverMessageIdMap.put(ServerJoinLiveTelecastRsp.class, 0x80000043L);
        serverMessageIdMap.put(LiveTelecastResultNotifyReq.class, 0x00000044L);
        serverMessageIdMap.put(LiveTelecastResultNotifyRsp.class, 0x80000044L);
        serverMessageIdMap.put(ServerLiveTelecastResultNotifyReq.class, 0x00000045L);
        serverMessageIdMap.put(ServerLiveTelecastResultNotifyRsp.class, 0x80000045L);
        serverMessageIdMap.put(WakeTermReq.class, 0x00000051L);
        serverMessageIdMap.put(WakeTermRsp.class, 0x80000051L);
        serverMessageIdMap.put(QueryTermStatusReq.class, 0x00000053L);
        serverMessageIdMap.put(QueryTermStatusRsp.class, 0x80000053L);
        serverMessageIdMap.put(CheckVersionInfoNewReq.class, 0x00000061L);
        serverMessageIdMap.put(CheckVersionInfoNewRsp.class, 0x80000061L);
        serverMessageIdMap.put(QueryTermBindStateReq.class, 0x00000022L);
        serverMessageIdMap.put(QueryTermBindStateRsp.class, 0x80000022L);
        serverMessageIdMap.put(ModifySexReq.class, 0x0000001AL); // 暂无rsp
        serverMessageIdMap.put(ModifyAcceptNotificationReq.class, 0x0000001BL); // 暂无rsp
        serverMessageIdMap.put(ModifyAcceptRemoteViewingReq.class, 0x0000001CL); // 暂无rsp
        serverMessageIdMap.put(CheckVersionInfoOldReq.class, 0x00000070L);
        serverMessageIdMap.put(CheckVersionInfoOldRsp.class, 0x80000070L);
        serverMessageIdMap.put(OpinionReq.class, 0x00000047L);
        serverMessageIdMap.put(FlowReq.class, 0x00000048L);
        serverMessageIdMap.put(FlowRsp.class, 0x80000048L);
        serverMessageIdMap.put(KickNotifyReq.class, 0x00000031L);
        serverMessageIdMap.put(KickNotifyRsp.class, 0x80000031L);
        
        serverMessageIdMap.put(GetOfflineMessageReq.class, 0x00000004L);
        serverMessageIdMap.put(GetOfflineMessageRsp.class, 0x80000004L);
        serverMessageIdMap.put(RemoveOfflineMessageReq.class, 0x00000005L);
        serverMessageIdMap.put(RemoveOfflineMessageRsp.class, 0x80000005L);
        
        serverMessageIdMap.put(Query808DevNumReq.class, 0x00000066L); //808接入码电话号码查询
        serverMessageIdMap.put(Query808DevNumRsp.class, 0x80000066L);
        serverMessageIdMap.put(QuerySIMAccessCodeReq.class, 0x00000067L);
        serverMessageIdMap.put(QuerySIMAccessCodeRsp.class, 0x80000067L);
        serverMessageIdMap.put(QueryDevNumBy808Req.class, 0x00000068L); 
        serverMessageIdMap.put(QueryDevNumBy808Rsp.class, 0x80000068L);
        
        serverMessageIdMap.put(GetTermPositionReq.class, 0x00000049L);
        serverMessageIdMap.put(GetTermPositionRsp.class, 0x80000049L);
        
        serverMessageIdMap.put(QueryConfigurationReq.class, 0x0000001DL);
        serverMessageIdMap.put(QueryConfigurationRsp.class, 0x8000001DL);
        
        serverMessageIdMap.put(ThirdPartLoginReq.class, 0x00000024L);
        serverMessageIdMap.put(ThirdPartLoginRsp.class, 0x80000024L);
        serverMessageIdMap.put(ThirdPartBindReq.class, 0x00000025L);
        serverMessageIdMap.put(ThirdPartBindRsp.class, 0x80000025L);
        serverMessageIdMap.put(ThirdPartRegisterReq.class, 0x00000026L);
        serverMessageIdMap.put(ThirdPartRegisterRsp.class, 0x80000026L);
        serverMessageIdMap.put(ChangeBindTelReq.class, 0x00000027L);
        serverMessageIdMap.put(ChangeBindTelRsp.class, 0x80000027L);
        serverMessageIdMap.put(DeviceShareReq.class, 0x00000028L);
        serverMessageIdMap.put(DeviceShareRsp.class, 0x80000028L);
        
        serverMessageIdMap.put(TermWarningChangedReq.class, 0x00000003L);
        serverMessageIdMap.put(TermWarningChangedRsp.class, 0x80000003L);
        
        serverMessageIdMap.put(StartRtmpReq.class, 0x00000201L);
        serverMessageIdMap.put(StartRtmpRsp.class, 0x80000201L);
        serverMessageIdMap.put(StopRtmpReq.class, 0x00000202L);
        serverMessageIdMap.put(RtmpHeartBeatReq.class, 0x00000203L);
        
    }
    
    static {
        // P2P ids sit in the 0x1000 range and use the same 0x80000000 response bit. P2PTermGenRsp
        // at 0x80001000 has no request partner.
        p2pMessageClassMap = new HashMap<Long, Class<? extends P2PMessage>>();
        p2pMessageClassMap.put(0x80001000L, P2PTermGenRsp.class);
        p2pMessageClassMap.put(0x00001020L, P2PPhoneLoginReq.class);
        p2pMessageClassMap.put(0x80001020L, P2PPhoneLoginRsp.class);
        p2pMessageClassMap.put(0x00001045L, SnapPictureReq.class);
        p2pMessageClassMap.put(0x00001046L, SnapVideoReq.class);
        p2pMessageClassMap.put(0x00001047L, FtpSyncReq.class);
        p2pMessageClassMap.put(0x80001047L, FtpSyncRsp.class);
        p2pMessageClassMap.put(0x00001030L, RecordQualityReq.class);
        p2pMessageClassMap.put(0x00001031L, ModifyRecordDurationReq.class);
        p2pMessageClassMap.put(0x00001037L, ModifySleepTimeReq.class);
        p2pMessageClassMap.put(0x00001038L, SetRecordAudioReq.class);
        p2pMessageClassMap.put(0x0000103fL, QueryParamReq.class);
        p2pMessageClassMap.put(0x8000103fL, QueryParamRsp.class);
        p2pMessageClassMap.put(0x00001044L, MonitorDisconnectReq.class);
        p2pMessageClassMap.put(0x80001044L, MonitorDisconnectRsp.class);
        p2pMessageClassMap.put(0x00001048L, RotateCameraReq.class);
        p2pMessageClassMap.put(0x80001048L, RotateCameraRsp.class);
        p2pMessageClassMap.put(0x0000104AL, GetMediaFormatReq.class);
        p2pMessageClassMap.put(0x8000104AL, GetMediaFormatRsp.class);
        p2pMessageClassMap.put(0x00001050L, GetPositionReq.class);
        p2pMessageClassMap.put(0x80001050L, GetPositionRsp.class);
        p2pMessageClassMap.put(0x00001060L, PlayVideoReq.class);
        p2pMessageClassMap.put(0x80001060L, PlayVideoRsp.class);
        p2pMessageClassMap.put(0x00001061L, VideoEndReq.class);
        p2pMessageClassMap.put(0x80001061L, VideoEndRsp.class);
        p2pMessageClassMap.put(0x0000103DL, QueryDevNumReq.class);
        p2pMessageClassMap.put(0x8000103DL, QueryDevNumRsp.class);
        p2pMessageClassMap.put(0x00001062L, PauseResumeVideoReq.class);
        p2pMessageClassMap.put(0x80001062L, PauseResumeVideoRsp.class);
        p2pMessageClassMap.put(0x00001063L, SeekVideoReq.class);
        p2pMessageClassMap.put(0x80001063L, SeekVideoRsp.class);
        p2pMessageClassMap.put(0x00001070L, QueryFirmwareReq.class);
        p2pMessageClassMap.put(0x80001070L, QueryFirmwareRsp.class);
        // Firmware upgrade has two distinct message pairs, 0x1071 and 0x1075, each with its own
        // classes. Which pair is used is decided by the caller.
        p2pMessageClassMap.put(0x00001071L, UpgradeTermReqBefore20.class);
        p2pMessageClassMap.put(0x80001071L, UpgradeTermRspBefore20.class);
        p2pMessageClassMap.put(0x00001075L, UpgradeTermReqAfter20.class);
        p2pMessageClassMap.put(0x80001075L, UpgradeTermRspAfter20.class);
        p2pMessageClassMap.put(0x00001072L, CheckTermFirmwareReq.class);
        p2pMessageClassMap.put(0x80001072L, CheckTermFirmwareRsp.class);
        p2pMessageClassMap.put(0x80001073L, MatchRCRsp.class);
        p2pMessageClassMap.put(0x00001074L, MatchRCNotifyReq.class);
        p2pMessageClassMap.put(0x80001080L, TermFaultNotifyRsp.class);
        p2pMessageClassMap.put(0x00001080L, TermFaultNotifyReq.class);
        p2pMessageClassMap.put(0x00001039L, ModifyVoiceBroadcastReq.class);
        p2pMessageClassMap.put(0x00001021L, P2PHeartbeatReq.class);
        p2pMessageClassMap.put(0x00001090L, RDTDownloadReq.class);
        p2pMessageClassMap.put(0x80001090L, RDTDownloadRsp.class);
        p2pMessageClassMap.put(0x00001091L, DeleteFileReq.class);
        p2pMessageClassMap.put(0x80001091L, DeleteFileRsp.class);
        p2pMessageClassMap.put(0x00001022L, FeatureSyncReq.class);
        p2pMessageClassMap.put(0x80001022L, FeatureSyncRsp.class);
        p2pMessageClassMap.put(0x0000103aL, ModifyRemoteSnapSyncReq.class);
        p2pMessageClassMap.put(0x0000103bL, ModifyRemoteConnectPromptReq.class);
        p2pMessageClassMap.put(0x0000103cL, ModifyVibrationSensReq.class);
        p2pMessageClassMap.put(0x000010a1L, FormatTFCardReq.class);
        p2pMessageClassMap.put(0x800010a1L, FormatTFCardRsp.class);
        p2pMessageClassMap.put(0x000010a2L, FormatTFCardNotifyReq.class);
        p2pMessageClassMap.put(0x800010a2L, FormatTFCardNotifyRsp.class);
        p2pMessageClassMap.put(0x00001101L, RebootTermReq.class);
        p2pMessageClassMap.put(0x00001102L, ResetTermReq.class);
        p2pMessageClassMap.put(0x00001100L, ModifyWaterMarkReq.class);
        p2pMessageClassMap.put(0x00001103L, ModifyCameraMoveReq.class);
        p2pMessageClassMap.put(0x00001104L, EquipNightVisionReq.class);
        p2pMessageClassMap.put(0x00001105L, ModifyNightVisionReq.class);
        p2pMessageClassMap.put(0x00001106L, ModifyOnOffPromptReq.class);
        p2pMessageClassMap.put(0x00001107L, ModifyVibrationMessageReq.class);
        p2pMessageClassMap.put(0x00001201L, SetTermHomeModelReq.class);
        p2pMessageClassMap.put(0x00001202L, SetTermVehicleModelReq.class);
        p2pMessageClassMap.put(0x00001203L, MicrophoneStateReq.class);
        p2pMessageClassMap.put(0x80001203L, MicrophoneStateRsp.class);
        p2pMessageClassMap.put(0x00001204L, TransformVideoReq.class);
        p2pMessageClassMap.put(0x00001205L, ModifyTermApnReq.class);
        
        // Ids here are keyed by the exact runtime class. A subclass of a registered message is not
        // found and gets the 0xffffffff fallback.
        p2pMessageIdMap = new HashMap<Class<? extends P2PMessage>, Long>();
        p2pMessageIdMap.put(P2PTermGenRsp.class, 0x80001000L);
        // Casting the int literal to long gives the same value as an L suffix, because each such
        // literal is below 0x80000000 and so positive. Response ids need the L suffix: 0x80001020
        // as an int is negative and would widen to a negative long.
        p2pMessageIdMap.put(P2PPhoneLoginReq.class, (long) 0x00001020);
        p2pMessageIdMap.put(P2PPhoneLoginRsp.class, 0x80001020L);
        p2pMessageIdMap.put(SnapPictureReq.class, (long) 0x00001045);
        p2pMessageIdMap.put(SnapVideoReq.class, (long) 0x00001046);
        p2pMessageIdMap.put(FtpSyncReq.class, (long) 0x00001047);
        p2pMessageIdMap.put(FtpSyncRsp.class, 0x80001047L);
        p2pMessageIdMap.put(RecordQualityReq.class, (long) 0x00001030);
        p2pMessageIdMap.put(ModifyRecordDurationReq.class, (long) 0x00001031);
        p2pMessageIdMap.put(ModifySleepTimeReq.class, (long) 0x00001037);
        p2pMessageIdMap.put(SetRecordAudioReq.class, (long) 0x00001038);
        p2pMessageIdMap.put(WifiVideoQualityReq.class, (long) 0x00001032);
        p2pMessageIdMap.put(ModifyWifiPasswordReq.class, (long) 0x00001033);
        p2pMessageIdMap.put(ModifyTermNameReq.class, (long) 0x00001034);
        p2pMessageIdMap.put(ModifyRecordStoragePercentReq.class, (long) 0x00001035);
        p2pMessageIdMap.put(SyncTimeReq.class, (long) 0x00001036);
        p2pMessageIdMap.put(QueryParamReq.class, (long) 0x0000103f);
        p2pMessageIdMap.put(QueryParamRsp.class, 0x8000103fL);
        p2pMessageIdMap.put(StopVaReq.class, (long) 0x00001040);
        p2pMessageIdMap.put(StartVaReq.class, (long) 0x00001041);
        p2pMessageIdMap.put(StartMonitorReq.class, (long) 0x00001042);
        p2pMessageIdMap.put(StopMonitorReq.class, (long) 0x00001043);
        p2pMessageIdMap.put(MonitorDisconnectReq.class, (long) 0x00001044);
        p2pMessageIdMap.put(MonitorDisconnectRsp.class, 0x80001044L);
        p2pMessageIdMap.put(RotateCameraReq.class, (long) 0x00001048);
        p2pMessageIdMap.put(RotateCameraRsp.class, 0x80001048L);
        p2pMessageIdMap.put(DiscardSpecificConnectionReq.class, (long) 0x00001049);
        p2pMessageIdMap.put(GetMediaFormatReq.class, (long) 0x0000104a);
        p2pMessageIdMap.put(GetMediaFormatRsp.class, 0x8000104aL);
        p2pMessageIdMap.put(GetPositionReq.class, (long) 0x00001050);
        p2pMessageIdMap.put(GetPositionRsp.class, 0x80001050L);
        p2pMessageIdMap.put(PlayVideoReq.class, (long) 0x00001060);
        p2pMessageIdMap.put(PlayVideoRsp.class, 0x80001060L);
        p2pMessageIdMap.put(VideoEndReq.class, (long) 0x00001061);
        p2pMessageIdMap.put(VideoEndRsp.class, 0x80001061L);
        p2pMessageIdMap.put(QueryDevNumReq.class, (long) 0x0000103d);
        p2pMessageIdMap.put(QueryDevNumRsp.class, 0x8000103dL);
        p2pMessageIdMap.put(PauseResumeVideoReq.class, (long) 0x00001062);
        p2pMessageIdMap.put(PauseResumeVideoRsp.class, 0x80001062L);
        p2pMessageIdMap.put(SeekVideoReq.class, (long) 0x00001063);
        p2pMessageIdMap.put(SeekVideoRsp.class, 0x80001063L);
        p2pMessageIdMap.put(QueryFirmwareReq.class, (long) 0x00001070);
        p2pMessageIdMap.put(QueryFirmwareRsp.class, 0x80001070L);
        p2pMessageIdMap.put(UpgradeTermReqBefore20.class, (long) 0x00001071);
        p2pMessageIdMap.put(UpgradeTermRspBefore20.class, 0x80001071L);
        p2pMessageIdMap.put(UpgradeTermReqAfter20.class, (long) 0x00001075);
        p2pMessageIdMap.put(UpgradeTermRspAfter20.class, 0x80001075L);
        p2pMessageIdMap.put(CheckTermFirmwareReq.class, (long) 0x00001072);
        p2pMessageIdMap.put(CheckTermFirmwareRsp.class, 0x80001072L);
        p2pMessageIdMap.put(MatchRCReq.class, (long) 0x00001073);
        p2pMessageIdMap.put(MatchRCNotifyRsp.class, 0x80001074L);
        p2pMessageIdMap.put(TermFaultNotifyReq.class, (long) 0x00001080);
        p2pMessageIdMap.put(TermFaultNotifyRsp.class, 0x80001080L);
        p2pMessageIdMap.put(ModifyVoiceBroadcastReq.class, (long) 0x00001039);
        p2pMessageIdMap.put(P2PHeartbeatReq.class, (long) 0x00001021);
        p2pMessageIdMap.put(RDTDownloadReq.class, (long) 0x00001090);
        p2pMessageIdMap.put(RDTDownloadRsp.class, 0x80001090L);
        p2pMessageIdMap.put(DeleteFileReq.class, (long) 0x00001091);
        p2pMessageIdMap.put(DeleteFileRsp.class, 0x80001091L);
        p2pMessageIdMap.put(FeatureSyncReq.class, (long) 0x00001022);
        p2pMessageIdMap.put(FeatureSyncRsp.class, 0x80001022L);
        p2pMessageIdMap.put(ModifyRemoteSnapSyncReq.class, (long) 0x0000103a);
        p2pMessageIdMap.put(ModifyRemoteConnectPromptReq.class, (long) 0x0000103b);
        p2pMessageIdMap.put(ModifyVibrationSensReq.class, (long) 0x0000103c);
        p2pMessageIdMap.put(FormatTFCardReq.class, (long) 0x000010a1);
        p2pMessageIdMap.put(FormatTFCardRsp.class, 0x800010a1L);
        p2pMessageIdMap.put(FormatTFCardNotifyReq.class, (long) 0x000010a2);
        p2pMessageIdMap.put(FormatTFCardNotifyRsp.class, 0x800010a2L);
        p2pMessageIdMap.put(RebootTermReq.class, (long) 0x00001101);
        p2pMessageIdMap.put(ResetTermReq.class, (long) 0x00001102);
        p2pMessageIdMap.put(ModifyWaterMarkReq.class, (long) 0x00001100);
        p2pMessageIdMap.put(ModifyCameraMoveReq.class, (long) 0x00001103);
        p2pMessageIdMap.put(EquipNightVisionReq.class, (long) 0x00001104);
        p2pMessageIdMap.put(ModifyNightVisionReq.class, (long) 0x00001105);
        p2pMessageIdMap.put(ModifyOnOffPromptReq.class, (long) 0x00001106);
        p2pMessageIdMap.put(ModifyVibrationMessageReq.class, (long) 0x00001107);
        p2pMessageIdMap.put(SetTermHomeModelReq.class, (long) 0x00001201);
        p2pMessageIdMap.put(SetTermVehicleModelReq.class, (long) 0x00001202);
        p2pMessageIdMap.put(MicrophoneStateReq.class, (long) 0x00001203);
        p2pMessageIdMap.put(MicrophoneStateRsp.class, 0x80001203L);
        p2pMessageIdMap.put(TransformVideoReq.class, (long) 0x00001204);
        p2pMessageIdMap.put(ModifyTermApnReq.class, (long) 0x00001205);
    }
    
    static{
        // Assist ids restart at 1 and reuse values that also appear in the server table. The
        // tables stay separate because each decode method consults only its own map.
        p2pAssistMsgClassMap = new HashMap<Long, Class<? extends P2PAssistMessage>>();
        p2pAssistMsgClassMap.put(0x00000001L, GetTermInfoReq.class);
        p2pAssistMsgClassMap.put(0x80000001L, GetTermInfoRsp.class);
    }
    
    
    /**
     * Builds a server frame: header, then body, then one XOR checksum byte. The header holds
     * msgId, sessionId, request sequence, body length and the encryption byte. msgId must already
     * be set on msg, since serverMessageIdMap is not consulted here. Returns null on any failure,
     * including a non-empty body with an encryption byte other than 0 or 1.
     */
    public static byte[] encodeServerMessage(ServerMessage msg){
        MessageOutputStream mos = new MessageOutputStream();
        try {
            // Copies seqNum into reqSequenceNum so the header carries the message's current
            // sequence number.
            msg.setReqSequenceNum(msg.getSeqNum());
            if (msg instanceof ServerResponseMessage){
                // Responses start the body with the sequence number of the request they answer.
                // decodeServerMessage reads this value back first for the same classes.
                mos.writeUInt(((ServerResponseMessage)msg).getRspSequenceNum());
            }
            
            // Field order here must match decodeServerMessage, which iterates the same
            // ReflectExtUtil list. Adding, removing or reordering declared fields changes the wire
            // format for both ends.
            for (Field field : ReflectExtUtil.getDeclaredSortedFileds(msg.getClass())){
                field.setAccessible(true);
                encodeField(msg, field, mos);
            }
            
            byte[] body = mos.toByteArray();
            // A non-empty body comes back zero-padded to a multiple of 16 bytes, even for
            // encryption 0. As a result, msgLength below reports the padded or encrypted size, not
            // the raw field size.
            body = encryptMsgBody(body, msg.getEncryption());
            if (body == null){
                throw new Exception("encrypt msgbody fail:" + msg.toString());
            }
            
            // The stream is emptied and reused so the header can be written first, followed by the
            // body bytes already held in body.
            mos.reset();
            // The header's four values and one byte are read back in this order by
            // decodeServerMessage and preDecodeServerMessageBodySize.
            mos.writeUInt(msg.getMsgId());
            mos.writeUInt(msg.getSessionId());
            mos.writeUInt(msg.getReqSequenceNum());
            // msgLength is also stored on the message object, so the caller can see the length
            // actually sent.
            msg.setMsgLength(body.length);
            mos.writeUInt(msg.getMsgLength());
            mos.write(msg.getEncryption());
            
            mos.write(body);
            
            // Snapshot of header plus body. The checksum below covers exactly these bytes and is
            // then appended after them.
            byte[] resultData = mos.toByteArray();
            
            byte tempbyte = 0;
            // XOR checksum over header and body
            for (int i = 0; i < resultData.length; i++) {
                // For a frame of only 0x12 and 0x34 the checksum is 0x12 ^ 0x34 = 0x26. XOR-ing
                // the whole frame including the checksum byte then gives 0.
                tempbyte ^= resultData[i];
            }
            byte[] tempOR = new byte[1];
            tempOR[0] = tempbyte;
            
            // The write goes to the same stream, so the next toByteArray yields header, body and
            // checksum in one array.
            mos.write(tempOR);

            byte[] result = mos.
                    toByteArray();
            return result;
        } catch (Exception e){
            // Any exception reaches here, including one from reflection on a null nested object or
            // from encryption, and the caller receives null.
            e.printStackTrace();
        } finally {
            try {
                mos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Serializes an HTTP message to XML with XStream. Returns null for a null message, or if
     * XStream cannot be constructed.
     */
    public static String encodeHttpMessage(HttpMessage msg) {
        if (msg != null) {
            XStream xStream;
            try {
                xStream = new XStream();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // autodetectAnnotations makes XStream read its annotations from each class as it
            // reaches it, so no class has to be registered beforehand.
            xStream.autodetectAnnotations(true);
            return xStream.toXML(msg);
        }
        return null;
    }
    
    /**
     * JSON counterpart of encodeHttpMessage using Gson's default field mapping. A null message and
     * a Gson failure both give null.
     */
    public static String encodeHttpMessage4Json(HttpMessage message){
        String json = null;
        if(message == null){
        } else {
            try {
                Gson gson = new Gson();
                json = gson.toJson(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    
    /**
     * Recursively visits the fields of nested objects in sorted order. A String field without
     * VarStringAnnotation throws IllegalArgumentException, the same rule encodeField applies.
     */
    public static void encodeHttpField(Object obj, Field field, StringBuffer sb)
            throws IllegalArgumentException, IllegalAccessException,
            UnsupportedEncodingException {
        Class<?> fieldType = field.getType();
        
        if (fieldType == String.class) {// 变长字符串
            VarStringAnnotation varStrAnno = field
                    .getAnnotation(VarStringAnnotation.class);
            if (varStrAnno == null) {
                throw new IllegalArgumentException(field.getClass().getName()
                        + "." + field.getName()
                        + "is String, but miss a VarStringAnnotation");
            }
            
            
        } else {
            // Any non-String field is treated as a nested object, and the fields declared on its
            // type are visited in turn.
            Object subObj = field.get(obj);
            for (Field subField : ReflectExtUtil.getDeclaredSortedFileds(fieldType)) {
                subField.setAccessible(true);
                encodeHttpField(subObj, subField, sb);
            }
        }
    }
    
    /**
     * Produces the P2P payload only: the sequence number, then the answered sequence for
     * responses, then the fields. No id, length, encryption or checksum is written, so the id
     * travels separately; decodeP2PMessage accordingly takes it as a parameter.
     */
    public static byte[] encodeP2PMessage(P2PMessage msg){
        MessageOutputStream mos = new MessageOutputStream();
        try {
        	// seqNum is copied into sequenceNum before writing, so the payload and the object
        	// carry the same number.
        	msg.setSequenceNum(msg.getSeqNum());
            mos.writeUInt(msg.getSequenceNum());

            if (msg instanceof P2PResponseMessage){
                // Written after the message's own sequence number, the order in which
                // decodeP2PMessage reads the two back.
                mos.writeUInt(((P2PResponseMessage)msg).getRspSequenceNum());
            }
            
            // Same reflective field order as decodeP2PMessage. Fields added at the end can be
            // marked NewFieldAnnotation so a shorter payload still decodes.
            for (Field field : ReflectExtUtil.getDeclaredSortedFileds(msg.getClass())){
                field.setAccessible(true);
                encodeField(msg, field, mos);
            }
            
            // Returns null on any failure, like encodeServerMessage.
            return mos.toByteArray();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                mos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Frames an assist message as id, sequence number and body size, then the body. The body size
     * counts only the body, not these three header values. No encryption or checksum is applied.
     */
    public static byte[] encodeP2PAssisstMessage(P2PAssistMessage msg){
        MessageOutputStream mos = new MessageOutputStream();
        try {
            if (msg instanceof P2PAssistResponse){
                // For responses the answered sequence number is the first body value, so it is
                // included in the body size.
                mos.writeUInt(((P2PAssistResponse)msg).getRspSeqNum());
            }
            
            for (Field field : ReflectExtUtil.getDeclaredSortedFileds(msg.getClass())){
                field.setAccessible(true);
                encodeField(msg, field, mos);
            }
            
            byte[] body = mos.toByteArray();
            // Stored on the message so the header written below and the object agree.
            // decodeP2PAssistMessage fills the same property when reading.
            msg.setBodySize(body.length);
            
            {
                mos.reset();
                // The id comes from the message object because p2pAssistMsgClassMap has no reverse
                // table to look it up.
                mos.writeUInt(msg.getId());
                mos.writeUInt(msg.getSeqNum());
                mos.writeUInt(msg.getBodySize());
                mos.write(body);
            }
            return mos.toByteArray();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                mos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Writes one field according to its declared Java type. Nested objects and list elements
     * recurse back into this method. Each type handled here needs a matching branch in decodeField
     * that reads the same widths in the same order, or the two ends drift apart from that field
     * on.
     */
    public static void encodeField(Object obj, Field field, MessageOutputStream mos) 
                    throws IllegalArgumentException, IllegalAccessException, UnsupportedEncodingException{
        Class<?> fieldType = field.getType();
        if (fieldType == byte.class){
            mos.write(field.getByte(obj));
        } else if (fieldType == short.class){
            mos.writeShort(field.getShort(obj));
        } else if (fieldType == int.class){
            // An int field marked UShortAnnotation is written with writeUShort in place of
            // writeInt. decodeField checks the same annotation, so it must be present on both
            // ends.
            if (field.getAnnotation(UShortAnnotation.class) == null){
                mos.writeInt(field.getInt(obj));
            } else {
                mos.writeUShort(field.getInt(obj));
            }
        } else if (fieldType == long.class){// long字段按无符号32位写出
            mos.writeUInt(field.getLong(obj));
        } else if (fieldType == String.class){//变长字符串
            VarStringAnnotation varStrAnno = field.getAnnotation(VarStringAnnotation.class);
            if (varStrAnno == null ){
                throw new IllegalArgumentException(field.getClass().getName() 
                        + "." + field.getName() + "is String, but miss a VarStringAnnotation");
            }

            // The annotation's length sets the field's width on the wire here. decodeField passes
            // the same length to readString, so changing it alters the layout for every later
            // field.
            mos.writeZeroEndString((String)field.get(obj), varStrAnno.length());
        } else if (fieldType == Jpeg.class){//JPEG图片, 先写长度再写数据
            Jpeg jpeg = (Jpeg)field.get(obj);
            // A null Jpeg makes getSize throw and fails the whole encode. Exactly getSize bytes of
            // data are written, so the size must not exceed the array length.
            mos.writeUInt(jpeg.getSize());
            mos.write(jpeg.getData(), 0, (int)jpeg.getSize());
        } else if (fieldType == Date.class){
            Date date = (Date)field.get(obj);
            // Stored as whole seconds since the epoch, with milliseconds dropped. For example,
            // 1500 ms is written as 1 and decodes back as 1000 ms.
            mos.writeUInt(date.getTime() / 1000);
        } else if (isSubClass(fieldType, List.class)){
            List<?> list = (List<?>)field.get(obj);
            // The element count comes first, then each element's fields with no separator.
            // Elements are walked by their runtime class, while decodeField builds them from
            // ElementTypeAnnotation, so both must resolve to the same class.
            mos.writeUInt(list.size());
            for (Object subObj : list){
                for (Field subField: ReflectExtUtil.getDeclaredSortedFileds(subObj.getClass())){
                    subField.setAccessible(true);
                    encodeField(subObj, subField, mos);
                }
            }
        } else if (fieldType == ThirdPartInfoString.class) {
        	ThirdPartInfoString thirdPartInfoString = (ThirdPartInfoString)field.get(obj);
            // The length written is getLength(), the byte count that follows, which counts the terminating zero.
            mos.writeUInt(thirdPartInfoString.getLength());
            // getJson is written with the same length, so the string's width on the wire equals
            // the prefix value that decodeField reads back.
            mos.writeZeroEndString(thirdPartInfoString.getJson(), (int)thirdPartInfoString.getLength());
        }else {
            // Fallback for any other type, including Version and BindList, which have dedicated
            // branches only in decodeField. Here the object's declared fields are written
            // recursively.
            Object subObj = field.get(obj);
            for (Field subField: ReflectExtUtil.getDeclaredSortedFileds(fieldType)){
                subField.setAccessible(true);
                encodeField(subObj, subField, mos);
            }
        }
    }

    /**
     * Parses a server frame as encodeServerMessage lays it out. length must stop before the
     * checksum byte, as test does with data.length - 1, because decryption takes every remaining
     * byte as body. The checksum is not verified here. Returns null for an unknown id, a failed
     * decryption or any field error.
     */
    public static ServerMessage decodeServerMessage(byte[] data, int offset, int length){
        MessageInputStream mis = new MessageInputStream(data, offset, length);
        MessageInputStream decryptBodyMis = null;
        // Read before the try, so an exception from this first read is not caught here and the
        // finally block does not run for it.
        long msgId = mis.readUInt();
        try {
            Class<?> msgClass = serverMessageClassMap.get(msgId);
            if (msgClass == null){
                throw new IllegalAccessException("unknown msgid:" + msgId);
            }
            // newInstance requires the message class to have an accessible no-argument
            // constructor.
            ServerMessage resultMsg = (ServerMessage)msgClass.newInstance();
            resultMsg.setMsgId(msgId);
            
            resultMsg.setSessionId(mis.readUInt());
            resultMsg.setReqSequenceNum(mis.readUInt());
            // msgLength is stored but does not limit the body: the body is whatever remains in the
            // given range.
            resultMsg.setMsgLength(mis.readUInt());
            resultMsg.setEncryption(mis.readByte());
            // For encryption 0 this returns mis itself, which is why the finally block compares
            // the two streams before closing.
            decryptBodyMis = decryptMsgBody(mis, resultMsg.getEncryption());
            if (decryptBodyMis == null){
                throw new Exception("decrypt msgbody fail:" + resultMsg.toString());
            }
            
            byte[] decryptBodyArray = new byte[decryptBodyMis.available()];
            // The mark and reset put the stream back at the first body byte after the copy. The
            // reads below then start at the response sequence or the first field.
            decryptBodyMis.mark(0);
            decryptBodyMis.read(decryptBodyArray);
            decryptBodyMis.reset();
            
            if (resultMsg instanceof ServerResponseMessage){
                ((ServerResponseMessage)resultMsg).setRspSequenceNum(decryptBodyMis.readUInt());
                resultMsg.setRequest(false);
                // A response's seqNum becomes the sequence of the request it answers. Requests
                // keep the seqNum their constructor set; their header sequence goes to
                // reqSequenceNum only.
                resultMsg.setSeqNum(((ServerResponseMessage)resultMsg).getRspSequenceNum());
            } else {
                resultMsg.setRequest(true);
            }
            
            // Same ReflectExtUtil field order as the encoder. Unlike the P2P decoders, running out
            // of data at any field here makes the whole result null.
            for (Field field : ReflectExtUtil.getDeclaredSortedFileds(resultMsg.getClass())){
                field.setAccessible(true);
                decodeField(resultMsg, field, decryptBodyMis);
            }
            return resultMsg;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                mis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // Closing the decrypted stream only when it is a separate object avoids closing mis
            // twice when no decryption took place.
            if((decryptBodyMis != null)&&(decryptBodyMis!=mis)){
                try {
                	decryptBodyMis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    /**
     * Wraps the raw HTTP response text without parsing it. The content is interpreted elsewhere.
     */
    public static HttpResponseMessage decodeHttpMessage(String msg) {
        HttpResponseMessage resultMsg = new HttpResponseMessage();
        resultMsg.setResponseContent(msg);
        return resultMsg;
    }
    
    //统计包体大小
    public static int preDecodeServerMessageBodySize(byte[] data, int offset, int length){
        // Reads only the header far enough to return msgLength, the body byte count, so a reader
        // can know how much to wait for before calling decodeServerMessage. The full frame also
        // has the checksum byte after the body. Returns -1 if the header cannot be read. A value
        // of 0x80000000 or more turns negative in the int cast.
        MessageInputStream mis = new MessageInputStream(data, offset, length);
        try {
             mis.readUInt();//MsgId
             mis.readUInt();//SessionId
             mis.readUInt();//Req sequenceNum
             return (int)mis.readUInt();//描述MsgLength
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                mis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
    
    /**
     * msgId comes from the caller because encodeP2PMessage writes none. If data runs out at a
     * field marked NewFieldAnnotation, decoding stops there, and that field and all later ones
     * keep their constructor defaults. Running out at any other field returns null.
     */
    public static P2PMessage decodeP2PMessage(long msgId, byte[] data, int offset, int length){
        MessageInputStream mis = new MessageInputStream(data, offset, length);
        try {
            Class<?> msgClass = p2pMessageClassMap.get(msgId);
            if (msgClass == null){
                throw new IllegalArgumentException("unknown msgid:" + msgId);
            }
            P2PMessage resultMsg = (P2PMessage)msgClass.newInstance();
            
            // The sender's own sequence is always the first value, for both requests and
            // responses.
            resultMsg.setSequenceNum(mis.readUInt());
            
            if (resultMsg instanceof P2PResponseMessage){
                ((P2PResponseMessage)resultMsg).setRspSequenceNum(mis.readUInt());
                resultMsg.setRequest(false);
                // For responses seqNum is overwritten with the answered request's sequence, while
                // sequenceNum keeps the sender's own.
                resultMsg.setSeqNum(((P2PResponseMessage)resultMsg).getRspSequenceNum());
            } else {
                resultMsg.setRequest(true);
            }
            
            for (Field field : ReflectExtUtil.getDeclaredSortedFileds(resultMsg.getClass())){
                field.setAccessible(true);
                try {
                    decodeField(resultMsg, field, mis);
                } catch (IndexOutOfBoundsException e) {
                    // Only IndexOutOfBoundsException is treated as end of data, such as the one
                    // checkDeclaredSize throws. Other exceptions bypass this check and make the
                    // decode return null.
                    NewFieldAnnotation newFieldAnno = field.getAnnotation(NewFieldAnnotation.class);
                    if (newFieldAnno == null) {
                        throw e;
                    }
                    
                    // break, not continue: once one new field fails, no later field is attempted.
                    break;
                }
            }
            return resultMsg;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                mis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Header order is id, sequence and body size, then for responses the answered sequence,
     * matching encodeP2PAssisstMessage. bodySize is recorded but does not limit reading. Missing
     * trailing NewFieldAnnotation fields are tolerated as in decodeP2PMessage.
     */
    public static P2PAssistMessage decodeP2PAssistMessage(byte[] data, int offset, int length){
        MessageInputStream mis = new MessageInputStream(data, offset, length);
        // Read before the try, as in decodeServerMessage, so a failure of this read escapes the
        // method.
        long msgId = mis.readUInt();
        try {
            Class<?> msgClass = p2pAssistMsgClassMap.get(msgId);
            if (msgClass == null){
                // The id is shown in hex: 0x80000002 prints as "unknown msgid:80000002".
                throw new IllegalAccessException(String.format(Locale.getDefault(), "unknown msgid:%x", msgId));
            }
            P2PAssistMessage resultMsg = (P2PAssistMessage)msgClass.newInstance();
            resultMsg.setId(msgId);
            
            resultMsg.setSeqNum(mis.readUInt());
            resultMsg.setBodySize(mis.readUInt());
            
            if (resultMsg instanceof P2PAssistResponse){
                ((P2PAssistResponse)resultMsg).setRspSeqNum(mis.readUInt());
                resultMsg.setRequest(false);
                // For responses the header sequence in seqNum is replaced by the answered
                // request's sequence, so that value is no longer kept on the object.
                resultMsg.setSeqNum(((P2PAssistResponse)resultMsg).getRspSeqNum());
            } else {
                resultMsg.setRequest(true);
            }
            
            for (Field field : ReflectExtUtil.getDeclaredSortedFileds(resultMsg.getClass())){
                field.setAccessible(true);
                try {
                	decodeField(resultMsg, field, mis);
                } catch (IndexOutOfBoundsException e) {
                    NewFieldAnnotation newFieldAnno = field.getAnnotation(NewFieldAnnotation.class);
                    if (newFieldAnno == null) {
                        throw e;
                    }
                    
                    break;
                }
            }
            return resultMsg;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                mis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    
    /**
     * Mirror of encodeField: sets one field from the stream by declared type and recurses for
     * nested objects and list elements. Length and count prefixes for Jpeg, ThirdPartInfoString,
     * BindList and List pass through checkDeclaredSize first. A prefix larger than the unread
     * bytes therefore throws IndexOutOfBoundsException before anything is allocated or read.
     */
    public static void decodeField(Object obj, Field field, MessageInputStream mis) 
                    throws IllegalArgumentException, IllegalAccessException, UnsupportedEncodingException, InstantiationException{
        Class<?> fieldType = field.getType();
        if (fieldType == byte.class){
            field.setByte(obj, mis.readByte());
        } else if (fieldType == short.class){
            field.setShort(obj, mis.readShort());
        } else if (fieldType == int.class){
            if (field.getAnnotation(UShortAnnotation.class) == null){
                field.setInt(obj, mis.readInt());
            } else {
                // The UShortAnnotation check must match encodeField, or the field and everything
                // after it are read at the wrong width.
                field.setInt(obj, mis.readUShort());
            }
        } else if (fieldType == long.class){
            // readUInt returns a long, so values at or above 0x80000000 stay positive in a long
            // field.
            field.setLong(obj, mis.readUInt());
        } else if (fieldType == String.class){// 变长字符串
            VarStringAnnotation varStrAnno = field.getAnnotation(VarStringAnnotation.class);
            if (varStrAnno == null ){
                throw new IllegalArgumentException(field.getClass().getName() 
                        + "." + field.getName() + "is String, but miss a VarStringAnnotation");
            }
            
            // The annotation length is the width read, mirroring writeZeroEndString on the
            // encoding side.
            field.set(obj, mis.readString(varStrAnno.length()));
        } else if (fieldType == Version.class){// 变长字符串
            VarStringAnnotation varStrAnno = field.getAnnotation(VarStringAnnotation.class);
            if (varStrAnno == null ){
                throw new IllegalArgumentException(field.getClass().getName() 
                        + "." + field.getName() + "is String, but miss a VarStringAnnotation");
            }
            // The fixed-width text is parsed as JSON into Version. If Gson reports a syntax error,
            // the default-constructed Version created above is kept.
            String content = mis.readString(varStrAnno.length());
            Version versionInfo = new Version();
            try {
                Type versionType = new TypeToken<Version>() {}.getType();
                Gson gson = new Gson();
                versionInfo = gson.fromJson(content,versionType);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            field.set(obj, versionInfo);
        } else if(fieldType == Jpeg.class){
            int imageSize = (int)mis.readUInt();
            // An image size larger than the unread bytes throws before the buffer is allocated.
            // For example, a declared 5000 with 1200 bytes left is rejected.
            checkDeclaredSize(imageSize, mis);
            byte[] data = mis.readbyte(imageSize);
            Jpeg jpeg = new Jpeg();
            jpeg.setSize(imageSize);
            jpeg.setData(data);
            field.set(obj, jpeg);
        } else if(fieldType == ThirdPartInfoString.class){
        	int length = (int) mis.readUInt();
        	checkDeclaredSize(length, mis);
        	// Unlike VarStringAnnotation strings, the width comes from the data. It is kept in the
        	// object, so re-encoding writes the same length.
        	String json = mis.readString(length);
        	ThirdPartInfoString thirdPartInfo = new ThirdPartInfoString();
        	thirdPartInfo.setLength(length);
        	thirdPartInfo.setJson(json);
        	field.set(obj, thirdPartInfo);
        }else {
            if (fieldType == BindList.class){
                long listSize = mis.readUInt();
                // Compares the entry count with the unread byte count, so for example 3 entries
                // with 10 bytes left passes.
                checkDeclaredSize(listSize, mis);
                BindList bindList = new BindList();
                // BindInfo entries hold fixed-length strings and are decoded by hand
                List<BindInfo> list = new ArrayList<BindInfo>();
                for(int i=0;i<listSize;i++){
                	BindInfo bind = new BindInfo();
                	try {
						// The widths 21, 33 and 21 passed to readString, then one byte for the
						// work state, must match the sender's entry layout exactly.
						bind.setUserName(mis.readString(21));
						bind.setWifiName(mis.readString(33));
						bind.setUid(mis.readString(21));
						bind.setWorkState(mis.readByte());
						list.add(bind);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						// On an encoding failure the loop stops, and the entries read so far are
						// kept in the list.
						break;
					}
                }
                bindList.setBinds(list);
                field.set(obj,bindList);
            }
            else if (isSubClass(fieldType, List.class)){
                long listSize = mis.readUInt();
                checkDeclaredSize(listSize, mis);
                
                // The element class comes from the annotation because field.getType() carries no
                // generic type argument. A List field without the annotation throws.
                ElementTypeAnnotation elementTypeAnno = field.getAnnotation(ElementTypeAnnotation.class);
                if (elementTypeAnno == null ){
                    throw new IllegalArgumentException(field.getClass().getName() 
                            + "." + field.getName() + "is List, but miss a ElementTypeAnnotation");
                }
                
                Class<?> elementType = elementTypeAnno.type();
                ArrayList<Object> list = new ArrayList<Object>();
                for (int i = 0; i < listSize; i++){
                    // Each element is built with its no-argument constructor and filled field by
                    // field, recursing into nested types.
                    Object element = elementType.newInstance();
                    for (Field subField: ReflectExtUtil.getDeclaredSortedFileds(elementType)){
                        subField.setAccessible(true);
                        decodeField(element, subField, mis);
                    }
                    
                    list.add(element);
                } 
                field.set(obj,  list);
            } else if (fieldType == Date.class){
                long time = mis.readUInt();
                // Seconds from the wire times 1000: 1700 becomes 1,700,000 ms.
                Date date = new Date(time * 1000);
                field.set(obj, date);
            } else {
                // Any other type is instantiated and filled recursively, so such classes need a
                // no-argument constructor and fields of supported types only.
                Object subObj = fieldType.newInstance();
                for (Field subField: ReflectExtUtil.getDeclaredSortedFileds(fieldType)){
                    subField.setAccessible(true);
                    decodeField(subObj, subField, mis);
                }
                field.set(obj,  subObj);
            }
        }
    }
    
    /**
     * Throws IndexOutOfBoundsException for a length or count that is negative or larger than the
     * unread bytes. The P2P decoders treat that exception as end of data for NewFieldAnnotation
     * fields. A negative size comes from casting a large unsigned value: 0xFFFFFFFF cast to int is
     * -1. If available() fails, remaining counts as 0, so any positive size is rejected.
     */
    private static void checkDeclaredSize(long size, MessageInputStream mis) {
        int remaining;
        try {
            remaining = mis.available();
        } catch (Exception e) {
            remaining = 0;
        }
        if (size < 0 || size > remaining) {
            throw new IndexOutOfBoundsException("declared size " + size
                    + " exceeds remaining " + remaining);
        }
    }
    
    /**
     * Returns true when childClass is parentClass or assignable to it, e.g. List or ArrayList for
     * List. asSubclass throws ClassCastException otherwise, which is taken as false.
     */
    private static boolean isSubClass(Class<?> childClass, Class<?> parentClass) {
        Class<?> subClass = null;
        try {
            subClass = childClass.asSubclass(parentClass);
        } catch (ClassCastException e) {
        }
        return subClass != null;
    }
    
    public static long getP2PMessageId(Class<? extends P2PMessage> msgClass){
        Long msgId =  p2pMessageIdMap.get(msgClass);
        // 0xffffffff is returned for a class with no entry. As a long it is 4294967295, not -1,
        // and no registered id uses that value.
        return msgId != null ? msgId : 0xffffffffl;
    }
    
    public static long getServerMessageId(Class<? extends ServerMessage> msgClass){
        Long msgId =  serverMessageIdMap.get(msgClass);
        // Same fallback for server classes. test sets msgId from this method before encoding,
        // because encodeServerMessage writes msg.getMsgId() as it is.
        return msgId != null ? msgId : 0xffffffffl;
    }
    
    /**
     * Reads an overdue flag byte and an unsigned timestamp from the start of a frame. Returns null
     * if either read fails.
     */
    public static FrameInfo decodeFrameInfo(byte[] data, int offset, int len) {
        FrameInfo frameInfo = new FrameInfo();
        MessageInputStream input = new MessageInputStream(data, offset, len);
        try {
            // Only the value 1 means overdue; any other byte, including 2 or 0xFF, gives false.
            frameInfo.setOverdue(input.readByte() == 1 ? true : false);
            frameInfo.setTimeStamp(input.readUInt());
        } catch (Exception ex) {
            ex.printStackTrace();
            frameInfo = null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return frameInfo;
    }
    
    /**
     * Returns the stream to read the body from. That is the same stream for encryption 0, an empty
     * stream when no bytes remain, and a new stream over AES-decrypted bytes for 1. It is null for
     * any other encryption value or when AESUtil.decrypt returns null, which decodeServerMessage
     * turns into a null result. All remaining bytes are taken as ciphertext.
     */
    private static MessageInputStream decryptMsgBody(MessageInputStream is, byte encryption) {
    	MessageInputStream out = is;

        if (encryption != 0) {
            byte[] body;
            try {
                int size = is.available();
                if (size <= 0) {
                	// No bytes to decrypt gives an empty body stream rather than null, so a
                	// message with no body still decodes.
                	out = new MessageInputStream(new byte[0]);
                	return out;
                }
                body = new byte[size];
                is.read(body);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            byte[] out2 = null;
            switch (encryption) {
            case 1: // AES
                out2 = AESUtil.decrypt(body);
                break;
            default:
                break;
            }
            if (out2 == null) {
            	out = null;
            }
            else {
            	out = new MessageInputStream(out2);
            }
        }
        
        return out;
    }
    
    /**
     * Zero-pads a non-empty body to the next multiple of 16 bytes, then AES-encrypts it for 1,
     * leaves it padded for 0, and returns null for any other value. An empty body is returned
     * unchanged whatever the encryption byte. For example, 20 bytes give mod 4, so 20 + 16 - 4 =
     * 32 bytes, while 32 bytes stay 32.
     */
    private static byte[] encryptMsgBody(byte[] body, byte encryption) {
        byte[] out = body;
        int mod=0;
        
        if (body.length != 0) {
        	mod =body.length%16;
        	if (mod!=0){
        		// Arrays.copyOf fills the added bytes with zeros.
        		out=Arrays.copyOf(body,body.length+16-mod);
        	}
            switch (encryption) {
            case 1: // AES
                out = AESUtil.encrypt(out);
                break;
            case 0: // none
                break;
            default:
                // This null makes encodeServerMessage throw, so an unsupported encryption byte
                // produces no frame.
                out = null;
                break;
            }
        }
        return out;
    }
    
    /**
     * Round-trips a GetOfflineMessageRsp with five notifications one minute apart through
     * encodeServerMessage and decodeServerMessage, and logs both messages for comparison.
     */
    public static void test() {
        GetOfflineMessageRsp msg = new GetOfflineMessageRsp();
        ArrayList<MessageNotification> eventList = new ArrayList<MessageNotification>();
        for (int i = 0; i < 5; ++i) {
        	MessageNotification eventNotification = new MessageNotification();
            eventNotification.setTime(new Date(System.currentTimeMillis()
                    + i * 60000));
            eventNotification.setType((byte)1);
            eventNotification.setDesc("hello, how are you");
            eventList.add(eventNotification);
        }
        msg.setEventNotificationList(eventList);
        // Set by hand because encodeServerMessage writes getMsgId() as it is; here it resolves to
        // 0x80000004.
        msg.setMsgId(MessageCodec.getServerMessageId(msg.getClass()));
        Logger.log("origin msg:%s", msg);
        byte[] data = MessageCodec.encodeServerMessage(msg);
        
        // data.length - 1 drops the trailing checksum byte, which decodeServerMessage would
        // otherwise take as part of the body.
        ServerMessage decodedMsg = MessageCodec.decodeServerMessage(data, 0,
                data.length - 1);
        Logger.log("decode msg:%s", decodedMsg);
    }

}
