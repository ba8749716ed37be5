package com.torneto.service.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torneto.service.net.msg.server.GetOfflineMessageRsp;
import com.torneto.service.net.msg.server.ServerMessage;
import com.torneto.service.net.msg.term.P2PMessage;
import com.torneto.service.net.msg.term.SetTermHomeModelReq;
import com.torneto.service.net.type.MessageNotification;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MessageCodecTest {

    @Test
    public void termMessageSurvivesP2PRoundTrip() {
        SetTermHomeModelReq req = new SetTermHomeModelReq();
        req.setWifiName("HomeNet");
        req.setWifiPassword("secret-123");
        req.setSeqNum(5);

        byte[] data = MessageCodec.encodeP2PMessage(req);
        long msgId = MessageCodec.getP2PMessageId(SetTermHomeModelReq.class);
        P2PMessage decoded = MessageCodec.decodeP2PMessage(msgId, data, 0, data.length);

        assertEquals(0x1201L, msgId);
        // sequence number + two fixed 63-byte strings
        assertEquals(4 + 63 + 63, data.length);
        assertTrue(decoded instanceof SetTermHomeModelReq);
        assertTrue(decoded.isRequest());
        assertEquals(req.toString(), decoded.toString());
        assertTrue(decoded.toString().contains("wifiPassword:secret-123"));
    }

    @Test
    public void aesBodyDecodesBackAndKeepsPaddedLength() {
        GetOfflineMessageRsp encrypted = offlineMessages(ServerMessage.ENCRYPT_AES);
        GetOfflineMessageRsp plain = offlineMessages(ServerMessage.ENCRYPT_NONE);
        byte[] encryptedFrame = MessageCodec.encodeServerMessage(encrypted);
        byte[] plainFrame = MessageCodec.encodeServerMessage(plain);

        // 17-byte header, body padded to 16, checksum byte; AES must not change the body length.
        assertEquals(0, encrypted.getMsgLength() % 16);
        assertEquals(plain.getMsgLength(), encrypted.getMsgLength());
        assertEquals(plainFrame.length, encryptedFrame.length);
        assertFalse(Arrays.equals(Arrays.copyOfRange(plainFrame, 17, plainFrame.length - 1),
                Arrays.copyOfRange(encryptedFrame, 17, encryptedFrame.length - 1)));

        ServerMessage decoded = MessageCodec.decodeServerMessage(encryptedFrame, 0, encryptedFrame.length - 1);
        assertTrue(decoded instanceof GetOfflineMessageRsp);
        assertEquals(9L, decoded.getSeqNum());
        List<MessageNotification> list = ((GetOfflineMessageRsp) decoded).getEventNotificationList();
        assertEquals(2, list.size());
        assertEquals("low battery", list.get(1).getDesc());
        assertEquals(MessageNotification.TYPE_LOW_BATTERY, list.get(1).getType());
        assertEquals(new Date(1500000060000L), list.get(1).getTime());
    }

    private static GetOfflineMessageRsp offlineMessages(int encryption) {
        List<MessageNotification> list = new ArrayList<MessageNotification>();
        String[] descs = {"vibration", "low battery"};
        for (int i = 0; i < descs.length; i++) {
            MessageNotification notification = new MessageNotification();
            notification.setTime(new Date(1500000000000L + i * 60000L));
            notification.setType((byte) (i + 1));
            notification.setDesc(descs[i]);
            list.add(notification);
        }
        GetOfflineMessageRsp msg = new GetOfflineMessageRsp();
        msg.setEventNotificationList(list);
        msg.setMsgId(MessageCodec.getServerMessageId(GetOfflineMessageRsp.class));
        msg.setRspSequenceNum(9);
        msg.setEncryption((byte) encryption);
        return msg;
    }
}
