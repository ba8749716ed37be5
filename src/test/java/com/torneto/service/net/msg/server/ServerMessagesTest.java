package com.torneto.service.net.msg.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torneto.service.net.util.MessageCodec;
import com.torneto.service.net.util.MessageOutputStream;
import com.torneto.service.service.data.GetDeviceElectronicMonthlyData;
import com.torneto.service.service.result.GeneralRailHttpResult;

import org.junit.Test;

import java.util.Arrays;

public class ServerMessagesTest {

    @Test
    public void joinRequestFrameIsAnsweredByMatchingSequenceNumber() throws Exception {
        JoinLiveTelecastReq req = new JoinLiveTelecastReq();
        req.setPhone("13800000001");
        req.setMsgId(MessageCodec.getServerMessageId(JoinLiveTelecastReq.class));
        req.setSeqNum(7);
        req.setEncryption((byte) ServerMessage.ENCRYPT_NONE);
        byte[] frame = MessageCodec.encodeServerMessage(req);

        // 17-byte header, 12-byte phone padded to 16, XOR of everything before as the last byte
        assertEquals(17 + 16 + 1, frame.length);
        assertEquals(0x42, frame[0]);
        assertEquals(7, frame[8]);
        assertEquals(16, frame[12]);
        assertEquals(xor(frame, frame.length - 1), frame[frame.length - 1]);
        JoinLiveTelecastReq atServer = (JoinLiveTelecastReq) MessageCodec.decodeServerMessage(frame, 0, frame.length - 1);
        assertEquals("13800000001", atServer.getPhone());

        // the server answers with rspSequenceNum = the request's sequence number, result 0, nick
        MessageOutputStream body = new MessageOutputStream();
        body.writeUInt(atServer.getReqSequenceNum());
        body.write(0);
        body.writeZeroEndString("Alice", 41);
        MessageOutputStream rsp = new MessageOutputStream();
        rsp.writeUInt(0x80000042L);
        rsp.writeUInt(99);
        rsp.writeUInt(0);
        rsp.writeUInt(48);
        rsp.write(0);
        rsp.write(Arrays.copyOf(body.toByteArray(), 48));
        rsp.write(xor(rsp.toByteArray(), rsp.size()));
        byte[] rspFrame = rsp.toByteArray();

        JoinLiveTelecastRsp atClient = (JoinLiveTelecastRsp) MessageCodec.decodeServerMessage(rspFrame, 0, rspFrame.length - 1);
        assertEquals(req.getSeqNum(), atClient.getSeqNum());
        assertEquals(0, atClient.getResult());
        assertEquals("Alice", atClient.getNick());
    }

    @Test
    public void monthlyReplyIsDecodedIntoItsDataClass() {
        GeneralRailHttpResult result = new GeneralRailHttpResult();
        result.setData(MessageCodec.decodeHttpMessage("{\"code\":0,\"message\":\"ok\",\"data\":{\"time\":\"620\","
                + "\"workTime\":{\"time\":\"620\",\"detail\":[{\"day\":\"2019-05-02\",\"work\":\"600\",\"lazy\":\"20\","
                + "\"detail\":[{\"start\":\"3600\",\"end\":\"39600\",\"isEffective\":\"1\"}]}]},"
                + "\"averageData\":[{\"day\":\"2019-05-02\",\"average\":\"12.5\"}]}}"),
                GetDeviceElectronicMonthlyData.class);

        assertEquals(result.getRESULT_OK(), result.getResultCode());
        GetDeviceElectronicMonthlyData data = (GetDeviceElectronicMonthlyData) result.getGeneralHttpData();
        GetDeviceElectronicMonthlyData.Detail day = data.getWorkTime().getDetail().get(0);
        assertEquals("600", day.getWork());
        assertEquals("39600", day.getDetail().get(0).getEnd());
        assertEquals("1", day.getDetail().get(0).getIsEffective());
        assertEquals("12.5", data.getAverageData().get(0).getAverage());
        assertNull(data.getFuelConsume());

        GeneralRailHttpResult refused = new GeneralRailHttpResult();
        refused.setData(MessageCodec.decodeHttpMessage("{\"code\":3,\"message\":\"no device\"}"),
                GetDeviceElectronicMonthlyData.class);
        assertEquals(-1, refused.getResultCode());
        assertNull(refused.getGeneralHttpData());
    }

    private static byte xor(byte[] data, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= data[i];
        }
        return sum;
    }
}
