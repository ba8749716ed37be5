package com.torneto.service.service;

import static org.junit.Assert.assertNotNull;

import com.torneto.service.net.msg.server.PhoneLoginReq;
import com.torneto.service.net.msg.server.ServerMessage;
import com.torneto.service.net.msg.server.ServerResponseMessage;
import com.torneto.service.net.util.MessageCodec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** A second phone logged in to the stand-in server over its own UDP socket: it sends requests and keeps the pushes. */
public class PeerPhone implements AutoCloseable {
    private static final int TIMEOUT = 15;

    private final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    private final InetSocketAddress server;
    private final BlockingQueue<ServerMessage> replies = new LinkedBlockingQueue<>();
    private final BlockingQueue<ServerMessage> pushes = new LinkedBlockingQueue<>();
    private final AtomicLong seq = new AtomicLong();
    private long session;

    public PeerPhone(int udpPort, String phone, String password) throws Exception {
        server = new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort);
        socket.setSoTimeout(200);
        new Thread(this::receive, "peer-phone").start();
        session = request(new PhoneLoginReq(phone, password)).getSessionId();
    }

    public ServerMessage request(ServerMessage req) throws Exception {
        req.setMsgId(MessageCodec.getServerMessageId(req.getClass()));
        req.setSessionId(session);
        req.setSeqNum(seq.incrementAndGet());
        byte[] frame = MessageCodec.encodeServerMessage(req);
        socket.send(new DatagramPacket(frame, frame.length, server));
        for (ServerMessage reply; (reply = replies.poll(TIMEOUT, TimeUnit.SECONDS)) != null; ) {
            if (reply.getSeqNum() == req.getSeqNum()) {
                return reply;
            }
        }
        throw new AssertionError("no reply to " + req);
    }

    /** Answers a push as the phone's app does. */
    public void answer(ServerMessage push, ServerResponseMessage rsp) throws IOException {
        rsp.setMsgId(MessageCodec.getServerMessageId(rsp.getClass()));
        rsp.setSessionId(session);
        rsp.setRspSequenceNum(push.getReqSequenceNum());
        byte[] frame = MessageCodec.encodeServerMessage(rsp);
        socket.send(new DatagramPacket(frame, frame.length, server));
    }

    @SuppressWarnings("unchecked")
    public <T extends ServerMessage> T push(Class<T> type) throws InterruptedException {
        for (ServerMessage push; (push = pushes.poll(TIMEOUT, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(push)) {
                return (T) push;
            }
        }
        assertNotNull("no " + type.getSimpleName(), null);
        return null;
    }

    private void receive() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                ServerMessage msg = MessageCodec.decodeServerMessage(buffer, 0, packet.getLength() - 1);
                (msg.isRequest() ? pushes : replies).add(msg);
            } catch (SocketTimeoutException e) {
                // look again whether the phone was closed
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
