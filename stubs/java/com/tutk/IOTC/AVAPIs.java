// Stands in for TUTK's AV library (native): AV channels carried as frames over an IOTCAPIs session.
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The frames and codes are described on IOTCAPIs.
 */
public class AVAPIs {

    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<Integer, Channel>();
    private static final AtomicInteger nextAvIndex = new AtomicInteger();

    /** An AV index: an IOTC channel of a session. */
    private static class Channel {
        final IOTCAPIs.Session session;
        final int channel;
        int videoFrames = 0;
        int audioFrames = 0;

        Channel(IOTCAPIs.Session session, int channel) {
            this.session = session;
            this.channel = channel;
        }
    }

    public static int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static int avDeInitialize() {
        channels.clear();
        return 0;
    }

    /**
     * Asks the terminal to start the channel; returns an AV index or a negative code.
     */
    public static int avClientStart(int sessionId, String account, String password, int timeoutSec,
                                    int[] servType, int channel) {
        IOTCAPIs.Session session = IOTCAPIs.session(sessionId);
        if (session == null) {
            return -20010;
        }
        session.send(IOTCAPIs.AV_START, channel, (account + "\0" + password).getBytes(StandardCharsets.UTF_8));
        ByteBuffer reply = session.await(IOTCAPIs.AV_START, channel, timeoutSec * 1000L);
        if (reply == null) {
            return session.closed ? -20015 : -20011;
        }
        int result = reply.getInt();
        if (result < 0) {
            return result;
        }
        servType[0] = reply.getInt();
        return open(session, channel);
    }

    public static void avClientStop(int avIndex) {
        send(avIndex, IOTCAPIs.AV_STOP, new byte[0]);
        channels.remove(avIndex);
    }

    public static int avClientCleanAudioBuf(int avIndex) {
        return clean(avIndex, IOTCAPIs.AUDIO);
    }

    public static int avClientCleanVideoBuf(int avIndex) {
        return clean(avIndex, IOTCAPIs.VIDEO);
    }

    /**
     * Takes the next queued audio frame without waiting; -20012 when none is queued.
     */
    public static int avRecvAudioData(int avIndex, byte[] data, int dataMaxSize, byte[] frameInfo,
                                      int frameInfoMaxSize, int[] frameNumber) {
        Channel channel = channels.get(avIndex);
        ByteBuffer frame = receive(channel, IOTCAPIs.AUDIO, 0);
        if (frame == null) {
            return failure(channel, -20012);
        }
        frameNumber[0] = channel.audioFrames++;
        return takeFrame(frame, frameInfo, frameInfoMaxSize, new int[1], data, dataMaxSize);
    }

    /**
     * Takes the next queued video frame without waiting; -20012 when none is queued.
     */
    public static int avRecvFrameData2(int avIndex, byte[] data, int dataMaxSize, int[] actualFrameSize,
                                       int[] expectedFrameSize, byte[] frameInfo, int frameInfoMaxSize,
                                       int[] actualFrameInfoSize, int[] frameNumber) {
        Channel channel = channels.get(avIndex);
        ByteBuffer frame = receive(channel, IOTCAPIs.VIDEO, 0);
        if (frame == null) {
            return failure(channel, -20012);
        }
        frameNumber[0] = channel.videoFrames++;
        int size = takeFrame(frame, frameInfo, frameInfoMaxSize, actualFrameInfoSize, data, dataMaxSize);
        actualFrameSize[0] = expectedFrameSize[0] = size;
        return size;
    }

    /**
     * Waits up to timeoutMs for an IOCtrl message; -20011 on time-out.
     */
    public static int avRecvIOCtrl(int avIndex, int[] ioCtrlType, byte[] data, int dataMaxSize, int timeoutMs) {
        Channel channel = channels.get(avIndex);
        ByteBuffer message = receive(channel, IOTCAPIs.IOCTRL, timeoutMs);
        if (message == null) {
            return failure(channel, -20011);
        }
        ioCtrlType[0] = message.getInt();
        return take(message, data, dataMaxSize);
    }

    /** Why nothing came: no such channel (-20010), the session closed (-20015), or else noData. */
    private static int failure(Channel channel, int noData) {
        return channel == null ? -20010 : channel.session.closed ? -20015 : noData;
    }

    public static int avSendAudioData(int avIndex, byte[] data, int dataSize, byte[] frameInfo,
                                      int frameInfoSize) {
        return send(avIndex, IOTCAPIs.AUDIO, IOTCAPIs.buffer(4 + frameInfoSize + dataSize).putInt(frameInfoSize)
                .put(frameInfo, 0, frameInfoSize).put(data, 0, dataSize).array());
    }

    public static int avSendIOCtrl(int avIndex, int ioCtrlType, byte[] data, int dataSize) {
        return send(avIndex, IOTCAPIs.IOCTRL,
                IOTCAPIs.buffer(4 + dataSize).putInt(ioCtrlType).put(data, 0, dataSize).array());
    }

    /**
     * avSendIOCtrl never blocks here (a TCP write), so there is no waiting send to release.
     */
    public static int avSendIOCtrlExit(int avIndex) {
        return channels.containsKey(avIndex) ? 0 : -20010;
    }

    /**
     * Tells the terminal that audio will come on channel; returns an AV index for avSendAudioData.
     */
    public static int avServStart3(int sessionId, String account, String password, int timeoutSec,
                                   int servType, int channel, int[] resend) {
        IOTCAPIs.Session session = IOTCAPIs.session(sessionId);
        if (session == null) {
            return -20010;
        }
        if (!session.send(IOTCAPIs.SERV_START, channel, new byte[0])) {
            return -20015;
        }
        return open(session, channel);
    }

    public static void avServStop(int avIndex) {
        send(avIndex, IOTCAPIs.SERV_STOP, new byte[0]);
        channels.remove(avIndex);
    }

    private static int open(IOTCAPIs.Session session, int channel) {
        int avIndex = nextAvIndex.getAndIncrement();
        channels.put(avIndex, new Channel(session, channel));
        return avIndex;
    }

    private static int send(int avIndex, int kind, byte[] payload) {
        Channel channel = channels.get(avIndex);
        if (channel == null) {
            return -20010;
        }
        return channel.session.send(kind, channel.channel, payload) ? 0 : -20015;
    }

    private static ByteBuffer receive(Channel channel, int kind, long timeoutMs) {
        return channel == null ? null : channel.session.await(kind, channel.channel, timeoutMs);
    }

    private static int clean(int avIndex, int kind) {
        Channel channel = channels.get(avIndex);
        if (channel == null) {
            return -20010;
        }
        channel.session.queue(kind, channel.channel).clear();
        return 0;
    }

    /**
     * Splits a VIDEO/AUDIO payload (u32 n, n bytes frame info, data) into the two buffers.
     */
    private static int takeFrame(ByteBuffer frame, byte[] frameInfo, int frameInfoMaxSize, int[] frameInfoSize,
                                 byte[] data, int dataMaxSize) {
        int infoSize = frame.getInt();
        if (infoSize > frameInfoMaxSize) {
            return -20001;
        }
        frame.get(frameInfo, 0, infoSize);
        frameInfoSize[0] = infoSize;
        return take(frame, data, dataMaxSize);
    }

    private static int take(ByteBuffer payload, byte[] data, int dataMaxSize) {
        int size = payload.remaining();
        if (size > dataMaxSize) {
            return -20001;
        }
        payload.get(data, 0, size);
        return size;
    }
}
