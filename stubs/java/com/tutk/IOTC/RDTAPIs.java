// Stands in for TUTK's RDT library (native): reliable byte streams from the terminal over an IOTCAPIs session.
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The frames and codes are described on IOTCAPIs.
 */
public class RDTAPIs {

    private static final Map<Integer, Rdt> rdts = new ConcurrentHashMap<Integer, Rdt>();
    private static final AtomicInteger nextRdtId = new AtomicInteger();

    /** A stream on an IOTC channel, with the rest of the last RDT_DATA payload not yet read. */
    private static class Rdt {
        final IOTCAPIs.Session session;
        final int channel;
        ByteBuffer pending = ByteBuffer.allocate(0);
        boolean ended = false;

        Rdt(IOTCAPIs.Session session, int channel) {
            this.session = session;
            this.channel = channel;
        }
    }

    public static int RDT_Initialize() {
        return 0;
    }

    public static int RDT_DeInitialize() {
        rdts.clear();
        return 0;
    }

    /**
     * Asks the terminal to open a stream on channel, waiting up to timeoutMs; returns an RDT id or
     * a negative code.
     */
    public static int RDT_Create(int sessionId, int timeoutMs, int channel) {
        IOTCAPIs.Session session = IOTCAPIs.session(sessionId);
        if (session == null) {
            return -14;
        }
        // Whatever is left from an earlier stream on this channel is dropped.
        session.queue(IOTCAPIs.RDT_DATA, channel).clear();
        session.send(IOTCAPIs.RDT_CREATE, channel, new byte[0]);
        ByteBuffer reply = session.await(IOTCAPIs.RDT_CREATE, channel, timeoutMs);
        if (reply == null) {
            return session.closed ? -10009 : -10007;
        }
        int result = reply.getInt();
        if (result < 0) {
            return result;
        }
        int rdtId = nextRdtId.getAndIncrement();
        rdts.put(rdtId, new Rdt(session, channel));
        return rdtId;
    }

    public static int RDT_Destroy(int rdtId) {
        Rdt rdt = rdts.remove(rdtId);
        if (rdt == null) {
            return -10008;
        }
        rdt.session.send(IOTCAPIs.RDT_DESTROY, rdt.channel, new byte[0]);
        return 0;
    }

    /**
     * Returns the number of bytes read (at least 1), or -10007 when nothing came within timeoutMs,
     * -10006 once the terminal ended the stream, -10009 when the session is gone.
     */
    public static int RDT_Read(int rdtId, byte[] buf, int bufSize, int timeoutMs) {
        Rdt rdt = rdts.get(rdtId);
        if (rdt == null) {
            return -10008;
        }
        if (!rdt.pending.hasRemaining()) {
            if (rdt.ended) {
                return -10006;
            }
            byte[] payload = rdt.session.poll(IOTCAPIs.RDT_DATA, rdt.channel, timeoutMs);
            if (payload == null) {
                return rdt.session.closed ? -10009 : -10007;
            }
            if (payload.length == 0) {
                rdt.ended = true;
                return -10006;
            }
            rdt.pending = ByteBuffer.wrap(payload);
        }
        int size = Math.min(bufSize, rdt.pending.remaining());
        rdt.pending.get(buf, 0, size);
        return size;
    }
}
