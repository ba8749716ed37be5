// Stands in for the cloud's message centre and the services around it: the message box over
// HTTP (XXZL, XXHZ, SZYD, shareHandle), notices pushed at once (0x01) or kept for the next login (TCP 0x04, UDP 0x05),
// the data usage of the terminals' SIM cards (0x48) and their recharge page, the relay of live telecasts between two
// phones (0x40-0x45), and the files the version record names (/download/...). Seed data: standin/messages.json.
package standin.server;

import static standin.server.StandinServer.log;
import static standin.server.StandinServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torneto.service.net.msg.server.FlowReq;
import com.torneto.service.net.msg.server.FlowRsp;
import com.torneto.service.net.msg.server.GetOfflineMessageReq;
import com.torneto.service.net.msg.server.GetOfflineMessageRsp;
import com.torneto.service.net.msg.server.JoinLiveTelecastReq;
import com.torneto.service.net.msg.server.JoinLiveTelecastRsp;
import com.torneto.service.net.msg.server.LiveTelecastReq;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyRsp;
import com.torneto.service.net.msg.server.LiveTelecastRsp;
import com.torneto.service.net.msg.server.RemoveOfflineMessageReq;
import com.torneto.service.net.msg.server.RemoveOfflineMessageRsp;
import com.torneto.service.net.msg.server.ServerJoinLiveTelecastReq;
import com.torneto.service.net.msg.server.ServerJoinLiveTelecastRsp;
import com.torneto.service.net.msg.server.ServerLiveTelecastReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastRsp;
import com.torneto.service.net.msg.server.ServerMessage;
import com.torneto.service.net.msg.server.ServerMessageNotifyReq;
import com.torneto.service.net.msg.server.ServerMsgNotifyRsp;
import com.torneto.service.net.type.MessageNotification;
import com.torneto.service.service.flow.FlowInfo;
import com.torneto.service.service.livetelecast.LiveTelecastRetCode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MessageJobs {
    private static final Map<StandinServer, MessageJobs> JOBS = new ConcurrentHashMap<>();
    private static final int PAGE_SIZE = 10; // MessageBoxActivity2 asks for more while a page comes back full
    private static final long SHARE_VALIDITY = 24 * 60 * 60; // seconds a share request can be answered
    private static final long ACK_TIMEOUT = 2000;
    private static final long RELAY_TIMEOUT = 1500; // within the 2 s an app waits before it asks again

    private final StandinServer server;
    private final List<String> categories = new ArrayList<>();
    private final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private final Map<String, List<MessageNotification>> offline = new ConcurrentHashMap<>();
    private final JsonObject flows;
    private final Map<String, String> telecasts = new ConcurrentHashMap<>(); // viewer -> originator, once the viewer took its invitation
    private final Map<Long, CountDownLatch> acks = new ConcurrentHashMap<>(); // notices sent, by sequence number
    private final Map<Long, Consumer<Byte>> askers = new ConcurrentHashMap<>(); // asks relayed, likewise
    private final AtomicLong pushes = new AtomicLong(1), ids = new AtomicLong(1000);
    private final Map<String, String> shareLinks = new ConcurrentHashMap<>(); // "user/fileKey" -> the video's address
    private final Map<String, byte[]> sharedVideos = new ConcurrentHashMap<>(); // by path

    /** The message jobs of a running stand-in, for whoever plays the other side of a push (a terminal, an operator). */
    public static MessageJobs of(StandinServer server) {
        return JOBS.get(server);
    }

    static void register(StandinServer server, HttpServer http) throws IOException {
        MessageJobs jobs = new MessageJobs(server);
        JOBS.put(server, jobs);
        jobs.boxHandlers();
        jobs.noticeHandlers();
        jobs.telecastHandlers();
        StandinServer.HttpHandler share = server.httpHandlers.get("shareMachine");
        if (share != null) { // the device jobs share a machine; the one it is shared with is asked in the message box
            server.httpHandlers.put("shareMachine", req -> {
                Object reply = share.handle(req);
                jobs.askToShare(req.get("user_id").getAsString(), req.get("user").getAsString(),
                        req.get("car_id").getAsString());
                return reply;
            });
        }
        http.createContext("/pay", jobs::servePay);
        http.createContext("/download/", jobs::serveDownload);
        http.createContext("/share", jobs::serveShare);
    }

    private MessageJobs(StandinServer server) throws IOException {
        this.server = server;
        JsonObject data;
        try (InputStream in = MessageJobs.class.getResourceAsStream("/standin/messages.json")) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement category : data.getAsJsonArray("categories")) {
            categories.add(category.getAsString());
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            message.addProperty("time", now - message.remove("age").getAsLong());
            messages.add(message);
        }
        flows = data.getAsJsonObject("flows");
    }

    /**
     * A notice about phone's terminals or account: sent at once when phone is online, otherwise kept until it next logs
     * in (a phone that does not acknowledge the push within ACK_TIMEOUT counts as gone). Either way it also lands in
     * the message box (types below 10 are device messages, the others system ones). Returns whether it was delivered.
     */
    public boolean push(String phone, byte type, String desc) {
        MessageNotification notice = new MessageNotification();
        notice.setTime(new Date());
        notice.setType(type);
        notice.setDesc(desc);
        JsonObject message = new JsonObject();
        message.addProperty("owner", phone);
        message.addProperty("type", type < MessageNotification.TYPE_GROUP_MESSAGE_BEGIN ? 0 : 1);
        message.addProperty("id", String.valueOf(ids.incrementAndGet()));
        message.addProperty("title", categories.get(message.get("type").getAsInt()));
        message.addProperty("content", desc.split(MessageNotification.GROUP_MESSAGE_TEXT_DELIMITER)[0]);
        message.addProperty("time", notice.getTime().getTime() / 1000);
        message.addProperty("read", 0);
        messages.add(message);
        StandinServer.Session session = online(phone);
        if (session != null) {
            ServerMessageNotifyReq push = new ServerMessageNotifyReq();
            push.setMessageNotification(notice);
            push.setSeqNum(pushes.incrementAndGet());
            CountDownLatch ack = new CountDownLatch(1);
            acks.put(push.getSeqNum(), ack);
            send(push, session);
            try {
                if (ack.await(ACK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    return true;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            acks.remove(push.getSeqNum()); // the phone has gone (logged out, or its socket closed)
        }
        offline.computeIfAbsent(phone, key -> new CopyOnWriteArrayList<>()).add(notice);
        log("notice for %s kept offline: %s", phone, notice);
        return false;
    }

    private void askToShare(String owner, String account, String carId) {
        JsonObject message = new JsonObject();
        message.addProperty("owner", account);
        message.addProperty("type", 0);
        message.addProperty("id", String.valueOf(ids.incrementAndGet()));
        message.addProperty("title", "设备分享");
        message.addProperty("content", server.users.get(owner).nickname + " (" + owner + ") shares a machine with you");
        message.addProperty("time", System.currentTimeMillis() / 1000);
        message.addProperty("read", 0);
        JsonObject action = new JsonObject();
        action.addProperty("agree", "接受");
        action.addProperty("refuse", "拒绝");
        message.add("action", action);
        message.addProperty("car_id", carId);
        messages.add(message);
    }

    /** Whether phone answered its share request msgId, and how ("agree" / "refuse"); null while unanswered. */
    public String shareAnswer(String phone, String msgId) {
        JsonObject message = message(phone, msgId);
        return message.has("handled") ? message.get("handled").getAsString() : null;
    }

    private void boxHandlers() {
        server.httpHandlers.put("XXZL", req -> {
            JsonArray item = new JsonArray();
            for (int type = 0; type < categories.size(); type++) {
                List<JsonObject> box = box(req.get("user_id").getAsString(), type);
                if (box.isEmpty()) {
                    continue;
                }
                JsonObject category = new JsonObject();
                category.addProperty("title", categories.get(type));
                category.addProperty("accout", String.valueOf(box.stream()
                        .filter(message -> message.get("read").getAsInt() == 0).count()));
                category.addProperty("last_message", box.get(0).get("content").getAsString());
                item.add(category);
            }
            return page(item);
        });
        server.httpHandlers.put("XXHZ", req -> {
            JsonObject ext = req.getAsJsonObject("ext_data");
            List<JsonObject> box = box(req.get("user_id").getAsString(), ext.get("type").getAsInt());
            int from = Math.min(box.size(), ext.get("page").getAsInt() * PAGE_SIZE);
            JsonArray item = new JsonArray();
            for (JsonObject message : box.subList(from, Math.min(box.size(), from + PAGE_SIZE))) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "title", "content", "time", "read", "action"}) {
                    if (message.has(key)) {
                        row.add(key, message.get(key));
                    }
                }
                item.add(row);
            }
            return page(item);
        });
        server.httpHandlers.put("SZYD", req -> {
            JsonObject ext = req.getAsJsonObject("ext_data");
            String msgId = ext.get("msgId").getAsString();
            int marked = 0;
            for (JsonObject message : box(req.get("user_id").getAsString(), ext.get("type").getAsInt())) {
                if ("all".equals(msgId) || msgId.equals(message.get("id").getAsString())) {
                    message.addProperty("read", 1);
                    marked++;
                }
            }
            if (marked == 0 && !"all".equals(msgId)) {
                throw new IllegalArgumentException("no message " + msgId);
            }
            return null;
        });
        server.httpHandlers.put("shareHandle", req -> {
            JsonObject ext = req.getAsJsonObject("ext_data");
            JsonObject message = message(req.get("user_id").getAsString(), ext.get("msgId").getAsString());
            String handle = ext.get("handle").getAsString();
            if (!message.has("action") || !message.getAsJsonObject("action").has(handle)) {
                throw new IllegalArgumentException("nothing to answer with " + handle);
            }
            if (message.get("time").getAsLong() < System.currentTimeMillis() / 1000 - SHARE_VALIDITY) {
                throw new IllegalArgumentException("the share request has expired");
            }
            if (message.has("car_id") && !DeviceJobs.of(server).answerShare(message.get("car_id").getAsString(),
                    message.get("owner").getAsString(), "agree".equals(handle))) {
                throw new IllegalStateException("the share was withdrawn");
            }
            message.remove("action");
            message.addProperty("handled", handle);
            message.addProperty("read", 1);
            log("%s answered share request %s: %s", message.get("owner").getAsString(), message.get("id"), handle);
            return null;
        });
    }

    private void noticeHandlers() {
        server.on(ServerMsgNotifyRsp.class, (rsp, from) -> {
            CountDownLatch ack = acks.remove(rsp.getSeqNum());
            if (ack != null) {
                ack.countDown();
            }
            return null;
        });
        // These replace the account jobs' answers, which know of no offline notices.
        server.on(GetOfflineMessageReq.class, (req, from) -> {
            GetOfflineMessageRsp rsp = new GetOfflineMessageRsp();
            rsp.setEventNotificationList(new ArrayList<>(offline.getOrDefault(session(req).phone, new ArrayList<>())));
            return rsp;
        });
        server.on(RemoveOfflineMessageReq.class, (req, from) -> {
            offline.remove(session(req).phone);
            return new RemoveOfflineMessageRsp();
        });
        server.on(FlowReq.class, (req, from) -> {
            FlowRsp rsp = new FlowRsp();
            rsp.setFlowList(new ArrayList<>());
            JsonObject terminal = null;
            for (JsonObject candidate : server.terminals) {
                terminal = candidate.get("sn").getAsString().equals(req.getTermUUID()) ? candidate : terminal;
            }
            if (terminal == null || !terminal.get("owner").getAsString().equals(session(req).phone)) {
                rsp.setResultCode((byte) 2);
            } else if (!flows.has(req.getTermUUID())) {
                rsp.setResultCode((byte) 1); // a SIM card of another operator: no data usage known here
            } else {
                for (JsonElement flow : flows.getAsJsonArray(req.getTermUUID())) {
                    JsonObject plan = flow.getAsJsonObject();
                    FlowInfo info = new FlowInfo();
                    info.setFlowName(plan.get("flowName").getAsString());
                    info.setTotalFlow(plan.get("totalFlow").getAsInt());
                    info.setUsedFlow(plan.get("usedFlow").getAsInt());
                    info.setStartTime(plan.get("startTime").getAsInt());
                    info.setEndTime(plan.get("endTime").getAsInt());
                    rsp.getFlowList().add(info);
                }
            }
            return rsp;
        });
    }

    /** The originator invites a viewer (oper 0) or withdraws (oper 1); a viewer asks to join; the viewer's answer. */
    private void telecastHandlers() {
        server.on(LiveTelecastReq.class, (req, from) -> {
            StandinServer.Session originator = session(req);
            StandinServer.Session viewer = online(req.getPhone());
            LiveTelecastRsp rsp = StandinServer.set(new LiveTelecastRsp(), "nick", "");
            if (viewer == null) {
                return StandinServer.set(rsp, "result", absent(req.getPhone()));
            }
            if (req.getOper() == LiveTelecastReq.OPER_START_LIVE_TELECAST
                    && server.users.get(viewer.phone).remote == 0) {
                return StandinServer.set(rsp, "result", LiveTelecastRetCode.USER_REJECT); // invitations turned off
            }
            ServerLiveTelecastReq invite = new ServerLiveTelecastReq();
            invite.setOper(req.getOper());
            invite.setPhone(originator.phone);
            invite.setNick(server.users.get(originator.phone).nickname);
            invite.setUid(req.getUid());
            invite.setAudioOption(req.getAudioOption());
            // the viewer's answer 0 to an invitation pairs it with this originator; an answer busy leaves its pairing
            Runnable pair = () -> telecasts.put(viewer.phone, originator.phone);
            if (req.getOper() != LiveTelecastReq.OPER_START_LIVE_TELECAST) {
                telecasts.remove(viewer.phone);
                pair = null;
            }
            relay(invite, viewer, req, from, StandinServer.set(rsp, "nick", server.users.get(viewer.phone).nickname),
                    pair);
            return null;
        });
        server.on(JoinLiveTelecastReq.class, (req, from) -> {
            StandinServer.Session viewer = session(req);
            StandinServer.Session originator = online(req.getPhone());
            JoinLiveTelecastRsp rsp = StandinServer.set(new JoinLiveTelecastRsp(), "nick", "");
            if (originator == null) {
                return StandinServer.set(rsp, "result", absent(req.getPhone()));
            }
            ServerJoinLiveTelecastReq ask = new ServerJoinLiveTelecastReq();
            StandinServer.set(ask, "phone", viewer.phone);
            StandinServer.set(ask, "nick", server.users.get(viewer.phone).nickname);
            relay(ask, originator, req, from, StandinServer.set(rsp, "nick",
                    server.users.get(originator.phone).nickname), null);
            return null;
        });
        for (Class<? extends ServerMessage> answer : List.of(ServerLiveTelecastRsp.class,
                ServerJoinLiveTelecastRsp.class)) {
            server.on(answer, (rsp, from) -> {
                answered(rsp.getSeqNum(), StandinServer.get(rsp, "result"));
                return null;
            });
        }
        server.on(LiveTelecastResultNotifyReq.class, (req, from) -> {
            StandinServer.Session viewer = session(req);
            String originatorPhone = req.getResult() == 0 ? telecasts.get(viewer.phone) : telecasts.remove(viewer.phone);
            StandinServer.Session originator = originatorPhone == null ? null : online(originatorPhone);
            LiveTelecastResultNotifyRsp rsp = new LiveTelecastResultNotifyRsp();
            if (originator == null) {
                return StandinServer.set(rsp, "result", (byte) 1);
            }
            ServerLiveTelecastResultNotifyReq answer = new ServerLiveTelecastResultNotifyReq();
            StandinServer.set(answer, "result", req.getResult());
            StandinServer.set(answer, "userName", viewer.phone);
            send(answer, originator);
            return rsp;
        });
    }

    /**
     * Sends ask to a phone; its answer (ServerLiveTelecastRsp, ServerJoinLiveTelecastRsp) then answers req with rsp
     * carrying its result, at once, so before whatever that phone sends next; an answer 0 first runs accepted, when
     * given. No answer within RELAY_TIMEOUT: the phone is offline.
     */
    private void relay(ServerMessage ask, StandinServer.Session to, ServerMessage req, InetSocketAddress from,
                       ServerMessage rsp, Runnable accepted) {
        long seq = pushes.incrementAndGet();
        ask.setSeqNum(seq);
        askers.put(seq, result -> {
            log("%s answered %s: %d", to.phone, ask.getClass().getSimpleName(), result);
            if (result == 0 && accepted != null) {
                accepted.run();
            }
            server.reply(req, StandinServer.set(rsp, "result", result), from);
        });
        send(ask, to);
        CompletableFuture.delayedExecutor(RELAY_TIMEOUT, TimeUnit.MILLISECONDS)
                .execute(() -> answered(seq, LiveTelecastRetCode.USER_OFFLINE));
    }

    /** The code for a phone with no session: offline for a registered user, else no such user. */
    private byte absent(String phone) {
        return server.users.containsKey(phone) ? LiveTelecastRetCode.USER_OFFLINE : LiveTelecastRetCode.USER_NOT_EXIST;
    }

    private void answered(long seq, byte result) {
        Consumer<Byte> asker = askers.remove(seq);
        if (asker != null) {
            asker.accept(result);
        }
    }

    /** phone's messages of one category, newest first. */
    private List<JsonObject> box(String phone, int type) {
        List<JsonObject> box = new ArrayList<>();
        for (JsonObject message : messages) {
            if (message.get("owner").getAsString().equals(phone) && message.get("type").getAsInt() == type) {
                box.add(message);
            }
        }
        box.sort(Comparator.comparingLong((JsonObject message) -> message.get("time").getAsLong()).reversed());
        return box;
    }

    private JsonObject message(String phone, String msgId) {
        for (JsonObject message : messages) {
            if (message.get("owner").getAsString().equals(phone) && message.get("id").getAsString().equals(msgId)) {
                return message;
            }
        }
        throw new IllegalArgumentException("no message " + msgId);
    }

    private static JsonObject page(JsonArray item) {
        JsonObject data = new JsonObject();
        data.add("item", item);
        return data;
    }

    private StandinServer.Session session(ServerMessage req) {
        StandinServer.Session session = server.sessions.get(req.getSessionId());
        if (session == null) {
            throw new IllegalStateException("no session " + req.getSessionId());
        }
        return session;
    }

    private StandinServer.Session online(String phone) {
        for (StandinServer.Session session : server.sessions.values()) {
            if (session.phone.equals(phone)) {
                return session;
            }
        }
        return null;
    }

    private void send(ServerMessage push, StandinServer.Session to) {
        push.setSessionId(to.id);
        if (push.getSeqNum() == 0) {
            push.setSeqNum(pushes.incrementAndGet());
        }
        log("push to %s: %s", to.phone, push);
        server.send(push, to.address);
    }

    /** The recharge page of a terminal's SIM card (GET), and the app's note of the terminal it is for (POST). */
    private void servePay(HttpExchange exchange) throws IOException {
        String device = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("device_id=")) {
                device = URLDecoder.decode(pair.substring("device_id=".length()), StandardCharsets.UTF_8);
            }
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            device = body.has("device_id") ? body.get("device_id").getAsString() : device;
        }
        long remain = 0;
        for (JsonElement flow : flows.has(device) ? flows.getAsJsonArray(device) : new JsonArray()) {
            remain += flow.getAsJsonObject().get("totalFlow").getAsLong() - flow.getAsJsonObject().get("usedFlow").getAsLong();
        }
        String page = "<html><head><meta charset=\"utf-8\"><title>Recharge</title></head><body><h3>Recharge " + device
                + "</h3><p>" + remain + " KB left</p><form method=\"post\"><button>Buy 1 GB</button></form></body></html>";
        reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Short videos shared from the app (POST to video_share_url): the app's type, the XML's size (u32, little-endian),
     * the XML, then its attachments in order (thumbnail, video). A check without the files finds an earlier share of
     * the same file; otherwise the answer is an error and the app sends the files, which are kept and served (GET).
     */
    private void serveShare(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            byte[] video = sharedVideos.get(path);
            reply(exchange, video == null ? 404 : 200, "video/quicktime", video == null ? new byte[0] : video);
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String answer;
        try {
            int xml = new String(body, StandardCharsets.ISO_8859_1).indexOf("<?xml");
            int size = ByteBuffer.wrap(body, xml - 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            Element share = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body, xml, size)).getDocumentElement();
            String key = text(share, "user") + "/" + text(share, "fileKey");
            if (!shareLinks.containsKey(key) && "false".equals(text(share, "check"))) {
                NodeList attachments = share.getElementsByTagName("Attachment");
                for (int i = 0, at = xml + size; i < attachments.getLength(); i++) {
                    Element attachment = (Element) attachments.item(i);
                    int length = Integer.parseInt(attachment.getAttribute("length"));
                    if ("Sight".equals(attachment.getAttribute("type"))) {
                        String video = "/share/" + ids.incrementAndGet() + ".mov";
                        sharedVideos.put(video, Arrays.copyOfRange(body, at, at + length));
                        shareLinks.put(key, server.httpBase + video);
                    }
                    at += length;
                }
            }
            answer = shareLinks.containsKey(key) ? "<url>" + shareLinks.get(key) + "</url>"
                    : "<error>not shared yet: send the files</error>";
            log("share %s: %s", key, answer);
        } catch (ParserConfigurationException | SAXException | RuntimeException e) {
            answer = "<error>" + e + "</error>";
        }
        reply(exchange, 200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Miaow>" + answer + "</Miaow>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static String text(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }

    /** The app packages and terminal firmware the version record names: made up on request from their names. */
    private void serveDownload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (path.endsWith(".jpg")) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(path.hashCode() & 0xFFFFFF));
            graphics.fillRect(0, 0, 64, 48);
            ImageIO.write(image, "jpg", bytes);
        } else if (path.endsWith(".gz")) {
            // a firmware package names the version the record gives for its address, which a terminal installs
            String firmware = "";
            JsonObject record = JsonParser.parseString(server.version).getAsJsonObject();
            for (JsonElement group : record.getAsJsonArray("groups")) {
                if (group.getAsJsonObject().get("mainfw_url").getAsString().endsWith(path)) {
                    firmware = "firmware " + group.getAsJsonObject().get("mainfw_ver").getAsString() + " ";
                }
            }
            try (OutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(("stand-in " + firmware + "package " + path + "\n").repeat(256)
                        .getBytes(StandardCharsets.UTF_8));
            }
        } else {
            bytes.write(("stand-in package " + path + "\n").repeat(256).getBytes(StandardCharsets.UTF_8));
        }
        log("download %s: %d bytes", path, bytes.size());
        reply(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }
}
