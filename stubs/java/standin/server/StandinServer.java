// Stands in for the cloud server that relays the app's commands to terminals: UDP and TCP binary messages (coded by the
// project's own MessageCodec and message classes, AES bodies) and HTTP JSON, on 127.0.0.1 only. Users, terminals, the
// configuration and the version record come from the resource standin/cloud.json (or the file named by -Dstandin.data;
// "${http}" there becomes this server's HTTP address) and live in memory; requests change them. Verification codes are
// not sent: they are printed in the log. Handlers sit in two maps (message id, HTTP request_type), so more jobs plug in.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torneto.service.net.msg.server.ChangeBindTelReq;
import com.torneto.service.net.msg.server.ChangeBindTelRsp;
import com.torneto.service.net.msg.server.CheckVersionInfoNewReq;
import com.torneto.service.net.msg.server.CheckVersionInfoNewRsp;
import com.torneto.service.net.msg.server.GetHeadPortraitReq;
import com.torneto.service.net.msg.server.GetHeadPortraitRsp;
import com.torneto.service.net.msg.server.GetOfflineMessageReq;
import com.torneto.service.net.msg.server.GetOfflineMessageRsp;
import com.torneto.service.net.msg.server.GetTextInfomationReq;
import com.torneto.service.net.msg.server.GetTextInformationRsp;
import com.torneto.service.net.msg.server.HeartBeatReq;
import com.torneto.service.net.msg.server.KickNotifyReq;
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
import com.torneto.service.net.msg.server.PhoneRegistReq;
import com.torneto.service.net.msg.server.PhoneRegistRsp;
import com.torneto.service.net.msg.server.PhoneVerifyCodeReq;
import com.torneto.service.net.msg.server.PhoneVerifyCodeRsp;
import com.torneto.service.net.msg.server.QueryConfigurationReq;
import com.torneto.service.net.msg.server.QueryConfigurationRsp;
import com.torneto.service.net.msg.server.RemoveOfflineMessageReq;
import com.torneto.service.net.msg.server.RemoveOfflineMessageRsp;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.net.msg.server.ServerMessage;
import com.torneto.service.net.msg.server.ServerResponseMessage;
import com.torneto.service.net.msg.server.ThirdPartBindReq;
import com.torneto.service.net.msg.server.ThirdPartBindRsp;
import com.torneto.service.net.msg.server.ThirdPartLoginReq;
import com.torneto.service.net.msg.server.ThirdPartLoginRsp;
import com.torneto.service.net.msg.server.ThirdPartRegisterReq;
import com.torneto.service.net.msg.server.ThirdPartRegisterRsp;
import com.torneto.service.net.type.Jpeg;
import com.torneto.service.net.type.ThirdPartInfoString;
import com.torneto.service.net.util.MessageCodec;
import com.torneto.service.service.Service;
import com.torneto.service.service.UserType;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class StandinServer {
    /** Answers one decoded request; null sends nothing back, a RuntimeException a ServerGenRsp failure. */
    public interface Handler<T extends ServerMessage> {
        ServerMessage handle(T req, InetSocketAddress from);
    }

    /** Answers one HTTP JSON request with the reply's "data"; a RuntimeException gives code 1 and its message. */
    public interface HttpHandler {
        Object handle(JsonObject req);
    }

    static class User {
        String phone, password, nickname = "";
        byte sex, notify = 1, remote = 1;
        byte type; // the login result: 0 person, 10 business, 20 business member, 4 blocked
        long gold;
        Map<String, String> third = new HashMap<>(); // "wx_unionid" / "qq_id" / "wb_id" -> uid
        byte[] head;
    }

    static class Session {
        final long id;
        final InetSocketAddress address;
        String phone;

        Session(long id, String phone, InetSocketAddress address) {
            this.id = id;
            this.phone = phone;
            this.address = address;
        }
    }

    private static final String[] THIRD_PART = {"wx_unionid", "qq_id", "wb_id"}; // by the app's platform index
    private static final String PHONE = "1\\d{10}";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    public final Map<Long, Handler<ServerMessage>> handlers = new ConcurrentHashMap<>();
    public final Map<String, HttpHandler> httpHandlers = new ConcurrentHashMap<>();
    final Map<String, User> users = new ConcurrentHashMap<>();
    final List<JsonObject> terminals = new CopyOnWriteArrayList<>();
    final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    public final List<String> opinions = new CopyOnWriteArrayList<>();
    public final AtomicInteger heartbeats = new AtomicInteger();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Random random = new Random();
    private final Gson gson = new Gson();
    final String httpBase; // this server's HTTP address
    private final String configuration;
    final String version; // the version record, JSON
    /** The pages served at their paths, such as each firmware group's log. */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private DatagramSocket udp;
    private ServerSocket tcp;
    private HttpServer http;

    public static StandinServer start(int udpPort, int tcpPort, int httpPort) throws IOException {
        StandinServer server = new StandinServer(httpPort);
        server.udp = new DatagramSocket(new InetSocketAddress(LOOPBACK, udpPort));
        server.tcp = new ServerSocket(tcpPort, 50, LOOPBACK);
        server.http = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 0);
        server.http.createContext("/", server::serveHttp);
        MessageJobs.register(server, server.http);
        server.http.start();
        new Thread(server::serveUdp, "standin-udp").start();
        new Thread(server::serveTcp, "standin-tcp").start();
        log("listening on 127.0.0.1: udp %d, tcp %d, http %d", udpPort, tcpPort, httpPort);
        return server;
    }

    public void stop() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException e) {
            log("closing tcp: %s", e);
        }
        http.stop(0);
    }

    /** The code last "sent" to phone by SMS, as the log shows it; null when none is pending. */
    public String verifyCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws Exception {
        // Out of the app's process no Service exists, yet PhoneVerifyCodeReq and CheckVersionInfoNewReq read the user
        // type from it in their field initialisers: give them one that is never started.
        Field instance = Service.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Service idle = (Service) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Service.class, Object.class.getDeclaredConstructor()).newInstance();
        idle.setUserType(UserType.ZHHZ);
        instance.set(null, idle);
        start(Integer.getInteger("standin.udp.port", 13251), Integer.getInteger("standin.tcp.port", 13250),
                Integer.getInteger("standin.http.port", 13280));
    }

    private StandinServer(int httpPort) throws IOException {
        httpBase = "http://127.0.0.1:" + httpPort;
        String path = System.getProperty("standin.data");
        JsonObject data;
        try (InputStream in = path != null ? new FileInputStream(path)
                : StandinServer.class.getResourceAsStream("/standin/cloud.json")) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("${http}", httpBase)).getAsJsonObject();
        }
        for (User user : gson.fromJson(data.get("users"), User[].class)) {
            users.put(user.phone, user);
        }
        for (JsonElement terminal : data.getAsJsonArray("terminals")) {
            terminals.add(terminal.getAsJsonObject());
        }
        configuration = data.get("configuration").toString();
        for (JsonElement group : data.getAsJsonObject("version").getAsJsonArray("groups")) {
            // the record hands out the address of a page that shows the firmware's log
            JsonObject firmware = group.getAsJsonObject();
            String page = "/fwlog/" + firmware.get("group").getAsString();
            pages.put(page, "<html><body><h3>" + firmware.get("group").getAsString() + " "
                    + firmware.get("mainfw_ver").getAsString() + "</h3><p>" + firmware.get("mainfw_log").getAsString()
                    + "</p></body></html>");
            firmware.addProperty("mainfw_log", httpBase + page);
        }
        version = data.get("version").toString();
        accountHandlers();
        DeviceJobs.register(this);
        TerminalLink.register(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends ServerMessage> void on(Class<T> request, Handler<T> handler) {
        handlers.put(MessageCodec.getServerMessageId(request), (Handler<ServerMessage>) handler);
    }

    private void accountHandlers() {
        on(PhoneVerifyCodeReq.class, (req, from) -> {
            if (!req.getPhone().matches(PHONE)) {
                return set(new PhoneVerifyCodeRsp(), "result", (byte) 1);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(req.getPhone(), code);
            log("SMS to %s: your verification code is %s", req.getPhone(), code);
            return new PhoneVerifyCodeRsp();
        });
        on(PhoneRegistReq.class, (req, from) -> {
            int result = users.containsKey(req.getPhone()) ? 1 : checkCode(req.getPhone(), req.getVerifyCode());
            if (result == 0) {
                addUser(req.getPhone(), req.getPasswd(), req.getNick());
            }
            return set(new PhoneRegistRsp(), "result", (byte) result);
        });
        on(PhoneLoginReq.class, (req, from) -> {
            User user = users.get(get(req, "phone"));
            if (user == null || !user.password.equals(get(req, "passwd"))) {
                log("login of %s refused", (Object) get(req, "phone"));
                return set(new PhoneLoginRsp(), "result", (byte) 1);
            }
            PhoneLoginRsp rsp = set(new PhoneLoginRsp(), "result", user.type);
            rsp.setSessionId(login(user, from));
            return rsp;
        });
        on(HeartBeatReq.class, (req, from) -> {
            heartbeats.incrementAndGet();
            return gen(req, sessions.containsKey(req.getSessionId()) ? 0 : 1);
        });
        on(QueryConfigurationReq.class, (req, from) -> json(configuration));
        on(GetTextInfomationReq.class, (req, from) -> {
            User user = user(req);
            GetTextInformationRsp rsp = new GetTextInformationRsp();
            rsp.setNickname(user.nickname);
            rsp.setSex(user.sex);
            rsp.setIsAcceptNotification(user.notify);
            rsp.setIsAcceptRemoteViewing(user.remote);
            rsp.setGold(user.gold);
            JsonArray accounts = new JsonArray();
            for (String type : THIRD_PART) {
                JsonObject account = new JsonObject();
                account.addProperty("type", type);
                account.addProperty("id", user.third.getOrDefault(type, ""));
                accounts.add(account);
            }
            JsonObject info = new JsonObject();
            info.add("3rd_part_account", accounts);
            // the length counts the terminating zero
            long length = info.toString().getBytes(StandardCharsets.UTF_8).length + 1;
            rsp.setThirdPartInfoString(new ThirdPartInfoString(length, info.toString()));
            return rsp;
        });
        on(ModifyNicknameReq.class, (req, from) -> {
            user(req).nickname = req.getNickname();
            return gen(req, 0);
        });
        on(ModifySexReq.class, (req, from) -> {
            user(req).sex = req.getSex();
            return gen(req, 0);
        });
        on(ModifyAcceptNotificationReq.class, (req, from) -> {
            user(req).notify = req.getIsReceive();
            return gen(req, 0);
        });
        on(ModifyAcceptRemoteViewingReq.class, (req, from) -> {
            user(req).remote = req.getIsReceive();
            return gen(req, 0);
        });
        on(ModifyHeadPortraitReq.class, (req, from) -> {
            user(req).head = Arrays.copyOf(req.getJpeg().getData(), (int) req.getJpeg().getSize());
            return gen(req, 0);
        });
        on(GetHeadPortraitReq.class, (req, from) -> {
            User user = users.get(get(req, "userName"));
            if (user == null || user.head == null) {
                return gen(req, 1);
            }
            Jpeg jpeg = new Jpeg();
            jpeg.setSize(user.head.length);
            jpeg.setData(user.head);
            GetHeadPortraitRsp rsp = new GetHeadPortraitRsp();
            rsp.setJpeg(jpeg);
            return rsp;
        });
        on(ModifyPasswordReq.class, (req, from) -> {
            User user;
            int result;
            if (req.getAuthType() == ModifyPasswordReq.AUTH_BY_OLD_PASSWORD) {
                user = user(req);
                result = user.password.equals(req.getOldPswd()) ? 0 : 1;
            } else {
                user = users.get(req.getUserName());
                int code = user == null ? 2 : checkCode(req.getUserName(), req.getVerifyCode());
                result = code == 0 ? 0 : code == 2 ? 1 : 2; // 1: wrong code (or user), 2: no code sent
            }
            if (result == 0) {
                user.password = req.getNewPswd();
            }
            return set(new ModifyPasswordRsp(), "result", (byte) result);
        });
        on(ChangeBindTelReq.class, (req, from) -> {
            Session session = session(req);
            String tel = get(req, "tel");
            ChangeBindTelRsp rsp = new ChangeBindTelRsp();
            if (!tel.matches(PHONE) || users.containsKey(tel)) {
                rsp.setResultCode((byte) 2);
            } else if (checkCode(tel, get(req, "code")) != 0) {
                rsp.setResultCode((byte) 1);
            } else {
                User user = users.remove(session.phone);
                for (JsonObject terminal : terminals) {
                    if (session.phone.equals(terminal.get("owner").getAsString())) {
                        terminal.addProperty("owner", tel);
                    }
                }
                user.phone = tel;
                session.phone = tel;
                users.put(tel, user);
            }
            return rsp;
        });
        on(ThirdPartLoginReq.class, (req, from) -> {
            User user = thirdPartUser(get(req, "type"), get(req, "uid"));
            if (user == null) {
                return set(set(new ThirdPartLoginRsp(), "resultCode", (byte) 1), "tel", "");
            }
            return set(set(new ThirdPartLoginRsp(), "id", (int) login(user, from)), "tel", user.phone);
        });
        on(ThirdPartBindReq.class, (req, from) -> {
            User user = user(req);
            String type = THIRD_PART[(byte) get(req, "type")], uid = get(req, "uid");
            int result;
            if ((byte) get(req, "bind") == 0) {
                result = user.third.remove(type) == null ? 4 : 0;
            } else {
                User owner = thirdPartUser(get(req, "type"), uid);
                result = owner == user ? 3 : owner != null ? 1 : user.third.containsKey(type) ? 2 : 0;
                if (result == 0) {
                    user.third.put(type, uid);
                }
            }
            ThirdPartBindRsp rsp = new ThirdPartBindRsp();
            rsp.setResultCode((byte) result);
            return rsp;
        });
        on(ThirdPartRegisterReq.class, (req, from) -> {
            String phone = get(req, "username"), uid = get(req, "uid");
            byte type = get(req, "type");
            int result = users.containsKey(phone) ? 1 : thirdPartUser(type, uid) != null ? 4
                    : checkCode(phone, get(req, "messageCode"));
            if (result == 0) {
                addUser(phone, get(req, "password"), get(req, "nickname")).third.put(THIRD_PART[type], uid);
            }
            ThirdPartRegisterRsp rsp = new ThirdPartRegisterRsp();
            rsp.setResultCode((byte) result);
            return rsp;
        });
        on(OpinionReq.class, (req, from) -> {
            log("feedback from %s: %s", req.getOpinionPhone(), req.getOpinionContent());
            opinions.add(req.getOpinionContent());
            return gen(req, 0);
        });
        on(GetOfflineMessageReq.class, (req, from) -> {
            GetOfflineMessageRsp rsp = new GetOfflineMessageRsp();
            rsp.setEventNotificationList(new ArrayList<>());
            return rsp;
        });
        on(RemoveOfflineMessageReq.class, (req, from) -> new RemoveOfflineMessageRsp());
        on(CheckVersionInfoNewReq.class, (req, from) -> {
            // The codec reads CheckVersionInfoNewRsp's Version but cannot write it; QueryConfigurationRsp has the same
            // layout (u32 length, NUL-ended JSON), so it carries the version under the reply's id.
            QueryConfigurationRsp rsp = json(version);
            rsp.setMsgId(MessageCodec.getServerMessageId(CheckVersionInfoNewRsp.class));
            return rsp;
        });
        httpHandlers.put("YHSB", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject terminal : terminals) {
                if (terminal.get("owner").getAsString().equals(req.get("user_id").getAsString())) {
                    list.add(terminal);
                }
            }
            return list;
        });
    }

    /** 0: it is the code sent to phone (now used up), 2: another code, 3: none was sent. */
    private int checkCode(String phone, String code) {
        String sent = codes.get(phone);
        if (sent == null) {
            return 3;
        }
        if (!sent.equals(code)) {
            return 2;
        }
        codes.remove(phone);
        return 0;
    }

    private User addUser(String phone, String password, String nickname) {
        User user = new User();
        user.phone = phone;
        user.password = password;
        user.nickname = nickname != null ? nickname : "";
        users.put(phone, user);
        log("registered %s", phone);
        return user;
    }

    private User thirdPartUser(byte type, String uid) {
        for (User user : users.values()) {
            if (uid.equals(user.third.get(THIRD_PART[type]))) {
                return user;
            }
        }
        return null;
    }

    /** Opens a session; the user's sessions elsewhere are closed, and told so by a kick notice. */
    private long login(User user, InetSocketAddress from) {
        for (Session old : sessions.values()) {
            if (old.phone.equals(user.phone)) {
                sessions.remove(old.id);
                if (!old.address.equals(from)) {
                    log("%s logged in from %s: kicking session %d at %s", user.phone, from, old.id, old.address);
                    KickNotifyReq kick = new KickNotifyReq();
                    kick.setSessionId(old.id);
                    kick.setSeqNum(ids.incrementAndGet());
                    send(kick, old.address);
                }
            }
        }
        Session session = new Session(ids.incrementAndGet(), user.phone, from);
        sessions.put(session.id, session);
        log("%s logged in from %s, session %d", user.phone, from, session.id);
        return session.id;
    }

    private Session session(ServerMessage req) {
        Session session = sessions.get(req.getSessionId());
        if (session == null) {
            throw new IllegalStateException("no session " + req.getSessionId());
        }
        return session;
    }

    private User user(ServerMessage req) {
        return users.get(session(req).phone);
    }

    /** A field of a request the app only fills in: its class has no getter for it. */
    @SuppressWarnings("unchecked")
    static <V> V get(ServerMessage msg, String name) {
        try {
            Field field = msg.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (V) field.get(msg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Fills a field of a reply the app only reads: its class has no setter for it. */
    static <T extends ServerMessage> T set(T msg, String name, Object value) {
        try {
            Field field = msg.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(msg, value);
            return msg;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static ServerGenRsp gen(ServerMessage req, int result) {
        ServerGenRsp rsp = new ServerGenRsp();
        rsp.setRspId(req.getMsgId());
        rsp.setResult((byte) result);
        return rsp;
    }

    private static QueryConfigurationRsp json(String json) {
        QueryConfigurationRsp rsp = new QueryConfigurationRsp();
        rsp.setJson(json);
        rsp.setJsonLength(json.getBytes(StandardCharsets.UTF_8).length + 1);
        return rsp;
    }

    void send(ServerMessage msg, InetSocketAddress to) {
        msg.setMsgId(MessageCodec.getServerMessageId(msg.getClass()));
        byte[] frame = MessageCodec.encodeServerMessage(msg);
        try {
            udp.send(new DatagramPacket(frame, frame.length, to));
        } catch (IOException e) {
            log("push to %s: %s", to, e);
        }
    }

    /** Decodes a frame (without its checksum byte) and encodes the handler's answer, or returns null. */
    private byte[] dispatch(byte[] frame, int length, InetSocketAddress from) {
        ServerMessage req = MessageCodec.decodeServerMessage(frame, 0, length);
        if (req == null || !req.isRequest() && !handlers.containsKey(req.getMsgId())) {
            return null; // an unknown id (the codec prints it) or an acknowledgement of a push no job waits for
        }
        Handler<ServerMessage> handler = handlers.get(req.getMsgId());
        if (handler == null) {
            log("no handler for %s", req);
            return null;
        }
        ServerMessage rsp;
        try {
            rsp = handler.handle(req, from);
        } catch (RuntimeException e) {
            log("%s refused: %s", req.getClass().getSimpleName(), e);
            rsp = gen(req, e instanceof IllegalStateException ? 1 : 3); // 1: not logged in, 3: parameter error
        }
        return rsp == null ? null : MessageCodec.encodeServerMessage(answering(req, rsp));
    }

    /** rsp as the answer to req: its id, the session and the request's sequence number. */
    private static ServerMessage answering(ServerMessage req, ServerMessage rsp) {
        if (rsp.getMsgId() == 0) {
            rsp.setMsgId(MessageCodec.getServerMessageId(rsp.getClass()));
        }
        if (rsp.getSessionId() == 0) {
            rsp.setSessionId(req.getSessionId());
        }
        rsp.setSeqNum(req.getReqSequenceNum());
        ((ServerResponseMessage) rsp).setRspSequenceNum(req.getReqSequenceNum());
        return rsp;
    }

    /** Answers req later, from another thread, as dispatch answers at once. */
    void reply(ServerMessage req, ServerMessage rsp, InetSocketAddress to) {
        send(answering(req, rsp), to);
    }

    private void serveUdp() {
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] reply = dispatch(buffer, packet.getLength() - 1, (InetSocketAddress) packet.getSocketAddress());
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException | RuntimeException e) {
                if (!udp.isClosed()) {
                    log("udp: %s", e);
                }
            }
        }
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                new Thread(() -> serveTcp(socket), "standin-tcp-connection").start();
            } catch (IOException e) {
                if (!tcp.isClosed()) {
                    log("tcp: %s", e);
                }
            }
        }
    }

    /** One request per connection: 17-byte header, body, checksum; the answer goes back the same way. */
    private void serveTcp(Socket socket) {
        try (Socket connection = socket) {
            connection.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(connection.getInputStream());
            byte[] frame = new byte[17];
            in.readFully(frame);
            frame = Arrays.copyOf(frame, 17 + MessageCodec.preDecodeServerMessageBodySize(frame, 0, 17) + 1);
            in.readFully(frame, 17, frame.length - 17);
            byte[] reply = dispatch(frame, frame.length - 1, (InetSocketAddress) connection.getRemoteSocketAddress());
            if (reply != null) {
                connection.getOutputStream().write(reply);
            }
        } catch (IOException | RuntimeException e) {
            log("tcp connection: %s", e);
        }
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply, type = "application/json; charset=utf-8";
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = pages.getOrDefault(exchange.getRequestURI().getPath(),
                    "<html><body><h3>Stand-in page " + exchange.getRequestURI().getPath() + "</h3></body></html>");
            type = "text/html; charset=utf-8";
        } else {
            JsonObject out = new JsonObject();
            try {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                HttpHandler handler = httpHandlers.get(req.get("request_type").getAsString());
                if (handler == null) {
                    throw new IllegalArgumentException("unknown request_type " + req.get("request_type"));
                }
                JsonElement data = gson.toJsonTree(handler.handle(req));
                out.addProperty("code", 0);
                out.add("data", data);
                out.addProperty("message", "成功"); // the app takes a reply that says 成功 ("success") as done
            } catch (RuntimeException e) {
                out.addProperty("code", 1);
                out.addProperty("message", String.valueOf(e.getMessage()));
            }
            reply = out.toString();
            log("http %s -> %s", body, reply);
        }
        reply(exchange, 200, type, reply.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void log(String format, Object... args) {
        System.out.println("[standin] " + String.format(format, args));
    }
}
