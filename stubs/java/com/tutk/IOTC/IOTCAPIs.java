// Stands in for TUTK's IOTC P2P library (native): a session is a TCP connection to a stand-in terminal.
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IOTC, AV and RDT calls travel as frames over one TCP connection per session to the stand-in
 * terminal at system properties "iotc.host" (default 127.0.0.1) and "iotc.port" (default 18100).
 * IOTC_Initialize's master servers are not used.
 * <p>
 * Frame, all integers little-endian: u32 kind, u32 channel, u32 length, then length bytes of
 * payload. i32 is a signed u32. Only CONNECT, AV_START, RDT_CREATE and LAN_SEARCH are answered,
 * with a frame of the same kind and channel. Kinds ("phone" is this side, "term" the terminal):
 * <pre>
 *  1 CONNECT     phone: channel 0, payload = UID (ASCII). term answers CONNECT, channel 0, payload =
 *                i32 result (&lt;0 refuses; IOTC_Connect_ByUID returns it), u8 mode (0 P2P, 1 relay,
 *                2 LAN), remote IP as ASCII (up to 16 bytes; IOTC_Session_Check reports mode and IP).
 *  2 CLOSE       either side, channel 0, empty: the session ends, the sender closes the socket.
 *  3 AV_START    phone: channel = IOTC channel, payload = account, NUL, password (UTF-8). term answers
 *                AV_START on that channel: i32 result (&lt;0 refuses; avClientStart returns it), u32
 *                service type.
 *  4 AV_STOP     phone: channel, empty.
 *  5 IOCTRL      either side: channel, payload = u32 IOCtrl type, data (the phone reads at most
 *                1024 data bytes).
 *  6 VIDEO       term: channel, payload = u32 n, n bytes frame info, frame data.
 *  7 AUDIO       either side, same layout as VIDEO; the phone sends on its speaker channel (5).
 *  8 SERV_START  phone: channel (the speaker channel), empty. No answer; AUDIO follows on it.
 *  9 SERV_STOP   phone: channel, empty.
 * 10 RDT_CREATE  phone: channel = IOTC channel, empty. term answers RDT_CREATE on that channel:
 *                i32 result (&lt;0 refuses; RDT_Create returns it).
 * 11 RDT_DATA    term: channel, payload = the next bytes of the stream (never empty).
 * 12 RDT_DESTROY either side: channel, empty, no answer. From term it ends the stream (after the
 *                data).
 * 13 LAN_SEARCH  on a connection of its own: phone sends it empty on channel 0; term answers
 *                LAN_SEARCH with each UID as ASCII followed by NUL; the phone then closes.
 * </pre>
 * Return codes: IOTC -13 time-out, -14 unknown session, -19 terminal not reached, -22 closed by
 * the terminal; AV -20001 buffer too small, -20010 unknown session/index, -20011 IOCtrl time-out,
 * -20012 no frame queued, -20015 closed by the terminal; RDT -10006 stream ended by the terminal,
 * -10007 time-out, -10008 unknown RDT id, -10009 session gone.
 */
public class IOTCAPIs {

    static final int CONNECT = 1, CLOSE = 2, AV_START = 3, AV_STOP = 4, IOCTRL = 5, VIDEO = 6,
            AUDIO = 7, SERV_START = 8, SERV_STOP = 9, RDT_CREATE = 10, RDT_DATA = 11,
            RDT_DESTROY = 12, LAN_SEARCH = 13;
    private static final int CONNECT_TIMEOUT = 10000;

    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
    private static final AtomicInteger nextSessionId = new AtomicInteger();

    public static int IOTC_Initialize(int udpPort, String masterHost1, String masterHost2,
                                      String masterHost3, String masterHost4) {
        return 0;
    }

    public static int IOTC_DeInitialize() {
        for (Integer sessionId : sessions.keySet()) {
            IOTC_Session_Close(sessionId);
        }
        return 0;
    }

    /**
     * Returns a session id, or a negative code.
     */
    public static int IOTC_Connect_ByUID(String uid) {
        Session session;
        try {
            session = new Session(CONNECT_TIMEOUT);
        } catch (IOException e) {
            return -19;
        }
        session.send(CONNECT, 0, uid.getBytes(StandardCharsets.US_ASCII));
        ByteBuffer reply = session.await(CONNECT, 0, CONNECT_TIMEOUT);
        int result = reply == null ? -13 : reply.getInt();
        if (result < 0) {
            session.close();
            return result;
        }
        session.mode = reply.get();
        session.remoteIp = Arrays.copyOfRange(reply.array(), reply.position(), reply.limit());
        int sessionId = nextSessionId.getAndIncrement();
        sessions.put(sessionId, session);
        return sessionId;
    }

    public static int IOTC_Session_Check(int sessionId, St_SInfo info) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            return -14;
        }
        if (session.closed) {
            return -22;
        }
        info.Mode = session.mode;
        Arrays.fill(info.RemoteIP, (byte) 0);
        System.arraycopy(session.remoteIp, 0, info.RemoteIP, 0,
                Math.min(session.remoteIp.length, info.RemoteIP.length - 1));
        return 0;
    }

    public static void IOTC_Session_Close(int sessionId) {
        Session session = sessions.remove(sessionId);
        if (session != null) {
            session.send(CLOSE, 0, new byte[0]);
            session.close();
        }
    }

    /**
     * Asks the terminal for the UIDs it answers to, waiting up to waitTimeMs.
     */
    public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] arrayLen, int waitTimeMs) {
        List<st_LanSearchInfo2> found = new ArrayList<st_LanSearchInfo2>();
        try {
            Session session = new Session(waitTimeMs);
            session.send(LAN_SEARCH, 0, new byte[0]);
            ByteBuffer reply = session.await(LAN_SEARCH, 0, waitTimeMs);
            session.close();
            for (String uid : reply == null ? new String[0]
                    : new String(reply.array(), StandardCharsets.US_ASCII).split("\0")) {
                if (!uid.isEmpty()) {
                    found.add(new st_LanSearchInfo2(uid.getBytes(StandardCharsets.US_ASCII)));
                }
            }
        } catch (IOException e) {
            // no terminal answers
        }
        arrayLen[0] = found.size();
        return found.toArray(new st_LanSearchInfo2[0]);
    }

    static Session session(int sessionId) {
        return sessions.get(sessionId);
    }

    static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * One TCP connection. Its thread sorts incoming frames into a queue per kind and channel;
     * RDT_DESTROY goes into the RDT_DATA queue as an empty payload, marking the end of the stream.
     */
    static class Session extends Thread {
        private final Socket socket = new Socket();
        private final OutputStream out;
        private final Map<Long, BlockingQueue<byte[]>> queues = new ConcurrentHashMap<Long, BlockingQueue<byte[]>>();
        volatile boolean closed = false;
        byte mode;
        byte[] remoteIp;

        Session(int timeoutMs) throws IOException {
            super("IOTC session");
            socket.connect(new InetSocketAddress(System.getProperty("iotc.host", "127.0.0.1"),
                    Integer.getInteger("iotc.port", 18100)), timeoutMs);
            out = socket.getOutputStream();
            setDaemon(true);
            start();
        }

        BlockingQueue<byte[]> queue(int kind, int channel) {
            return queues.computeIfAbsent(((long) kind << 32) | channel,
                    key -> new LinkedBlockingQueue<byte[]>());
        }

        /**
         * Returns false when the connection is gone.
         */
        boolean send(int kind, int channel, byte[] payload) {
            try {
                synchronized (out) {
                    out.write(buffer(12).putInt(kind).putInt(channel).putInt(payload.length).array());
                    out.write(payload);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        /**
         * The next queued payload of kind on channel, waiting up to timeoutMs; null if none came.
         */
        byte[] poll(int kind, int channel, long timeoutMs) {
            try {
                return queue(kind, channel).poll(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }

        ByteBuffer await(int kind, int channel, long timeoutMs) {
            byte[] payload = poll(kind, channel, timeoutMs);
            return payload == null ? null : ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[12];
                while (true) {
                    in.readFully(header);
                    ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int kind = fields.getInt();
                    int channel = fields.getInt();
                    byte[] payload = new byte[fields.getInt()];
                    in.readFully(payload);
                    if (kind == CLOSE) {
                        break;
                    }
                    queue(kind == RDT_DESTROY ? RDT_DATA : kind, channel).add(payload);
                }
            } catch (IOException e) {
                // connection lost
            }
            close();
        }
    }
}
