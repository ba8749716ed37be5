// Stands in for the in-vehicle terminals (recorders) the app reaches through TUTK IOTC: it answers the IOTC stand-in's
// frames (see com.tutk.IOTC.IOTCAPIs) on 127.0.0.1, port -Diotc.port (18100), with the project's own net.msg.term
// messages coded by MessageCodec. Its terminals are those of the stand-in cloud's data with a UID (standin/cloud.json,
// or the file named by -Dstandin.data, and standin/devices.json): each keeps its parameters, clock, camera position and
// firmware version in memory and its files on disk, and the requests change them. A terminal reports its sessions as
// LAN (mode 2, 127.0.0.1; Device.lan) and then serves its files by FTP (Apache FtpServer, anonymous) on 127.0.0.1, port
// -Dftp4j.port (2121), and by HTTP on 127.0.0.1, port -Dstandin.terminal.http.port (8080), where the app plays them,
// or as P2P, when files travel over RDT. Files live under -Dstandin.terminal.dir (default: a temporary directory,
// removed at stop).
// One terminal is the hotspot the phone has joined (-Dstandin.terminal.hotspot, a UID; default the first): it answers
// the phone's Wi-Fi search (GetTermInfoReq) by UDP on 127.0.0.1, port -Dp2p.assist.port (8088).
package standin.terminal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torneto.service.net.P2PAssistanceClient;
import com.torneto.service.net.msg.term.*;
import com.torneto.service.net.msg.term.assist.GetTermInfoReq;
import com.torneto.service.net.msg.term.assist.GetTermInfoRsp;
import com.torneto.service.net.msg.term.assist.P2PAssistCommonResult;
import com.torneto.service.net.msg.term.assist.P2PAssistMessage;
import com.torneto.service.net.msg.term.assist.P2PAssistMessageId;
import com.torneto.service.net.type.SimpleTime;
import com.torneto.service.net.util.MessageCodec;
import com.torneto.service.net.util.MessageInputStream;
import com.torneto.service.net.util.ReflectExtUtil;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.USER;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Files: recordings under /videos and /event_videos (thumbnail .jpg beside each .mov, GPS track in /gps or
 * /gps_event), snapshots under /snapshot (the terminal announces each with FtpSyncReq), firmware packages under
 * /update. Paths are kept with single slashes. A monitored session gets a dummy H.264 frame every 80 ms and, for
 * two-way monitoring, a loud 8 kHz PCM frame every 40 ms; talk-back audio from the phone is counted.
 */
public class StandInTerminal {
    static final int CONNECT = 1, CLOSE = 2, AV_START = 3, AV_STOP = 4, IOCTRL = 5, VIDEO = 6, AUDIO = 7,
            RDT_CREATE = 10, RDT_DATA = 11, RDT_DESTROY = 12, LAN_SEARCH = 13;
    static final long RESPONSE_BIT = 0x80000000L;
    static final byte OK = 0, FAIL = 1;
    /** How long a terminal stays unreachable while it reboots. */
    public static final long REBOOT_MS = 1000;

    /** The settings that a modify message writes into one QueryParamRsp field, read back by QueryParamReq. */
    static final Map<Class<?>, String> SETTINGS = new HashMap<Class<?>, String>();
    static final Map<Long, Class<?>> REQUESTS = new HashMap<Long, Class<?>>();

    static {
        SETTINGS.put(RecordQualityReq.class, "recordResolution");
        SETTINGS.put(ModifyRecordDurationReq.class, "duration");
        SETTINGS.put(WifiVideoQualityReq.class, "wifiResolution");
        SETTINGS.put(ModifyTermNameReq.class, "ssid");
        SETTINGS.put(ModifyRecordStoragePercentReq.class, "eventStoragePercent");
        SETTINGS.put(ModifySleepTimeReq.class, "timeBeforeSleep");
        SETTINGS.put(SetRecordAudioReq.class, "recAudio");
        SETTINGS.put(ModifyVoiceBroadcastReq.class, "voiceBroadcast");
        SETTINGS.put(ModifyRemoteSnapSyncReq.class, "remoteSnapSync");
        SETTINGS.put(ModifyRemoteConnectPromptReq.class, "remoteConnectPrompt");
        SETTINGS.put(ModifyVibrationSensReq.class, "vibrationSensitivity");
        SETTINGS.put(ModifyWaterMarkReq.class, "waterMark");
        SETTINGS.put(EquipNightVisionReq.class, "nightVision");
        SETTINGS.put(ModifyNightVisionReq.class, "nightVisionStatus");
        SETTINGS.put(ModifyOnOffPromptReq.class, "onOffPrompt");
        SETTINGS.put(ModifyVibrationMessageReq.class, "vibrationMessageType");
        SETTINGS.put(TransformVideoReq.class, "transformStatus");
        SETTINGS.put(ModifyTermApnReq.class, "apnSet");
        for (Class<?> request : SETTINGS.keySet()) {
            REQUESTS.put(MessageCodec.getP2PMessageId(request.asSubclass(P2PMessage.class)), request);
        }
        for (Class<? extends P2PMessage> request : Arrays.asList(P2PPhoneLoginReq.class, P2PHeartbeatReq.class,
                FeatureSyncReq.class, QueryParamReq.class, QueryDevNumReq.class, ModifyWifiPasswordReq.class,
                SyncTimeReq.class, SetTermHomeModelReq.class, SetTermVehicleModelReq.class, ModifyCameraMoveReq.class,
                RotateCameraReq.class, GetMediaFormatReq.class, StartMonitorReq.class, StopMonitorReq.class,
                SnapPictureReq.class, SnapVideoReq.class, GetPositionReq.class, StartVaReq.class, StopVaReq.class,
                RDTDownloadReq.class, DeleteFileReq.class, FormatTFCardReq.class, RebootTermReq.class,
                ResetTermReq.class, MatchRCReq.class, QueryFirmwareReq.class, CheckTermFirmwareReq.class,
                UpgradeTermReqBefore20.class, DiscardSpecificConnectionReq.class)) {
            REQUESTS.put(MessageCodec.getP2PMessageId(request), request);
        }
    }

    private final ServerSocket server;
    private final DatagramSocket search;
    private final FtpServer ftp;
    private final HttpServer http;
    /** Where the cards live, and whether it is a temporary directory to remove at stop. */
    private final Path cards;
    private final boolean temporaryCards;
    /** The terminal whose card FTP shows: the last one a phone reached over LAN (a phone is on one terminal's LAN). */
    private volatile Device served;
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    /** The terminal whose hotspot the phone has joined. */
    private final Device hotspot;
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in terminal timer");
        thread.setDaemon(true);
        return thread;
    });

    /** One terminal. The tests read its state; unreachable makes it drop everything, as out of coverage. */
    public static class Device {
        public final String uid, sn, ssid;
        /** Position in millionths of a degree. */
        public final int latitude, longitude;
        public volatile QueryParamRsp params;
        public volatile String hotspotPassword;
        public final Map<String, byte[]> files;
        public volatile long cameraX, cameraY, cameraMoveDegree;
        public volatile int firmwareVersion = 21;
        public final AtomicInteger heartbeats = new AtomicInteger(), talkFrames = new AtomicInteger();
        public volatile boolean unreachable = false;
        /** Sessions from now on are LAN (FTP for files) or, when false, P2P (RDT). */
        public volatile boolean lan = true;
        volatile long clockOffset = 0, offlineUntil = 0;

        Device(JsonObject seed, Path cards) throws IOException {
            uid = seed.get("uid").getAsString();
            sn = seed.get("sn").getAsString();
            ssid = seed.get("ssid").getAsString();
            latitude = seed.get("latitude").getAsInt();
            longitude = seed.get("longitude").getAsInt();
            factoryReset((byte) 1);
            Card card = new Card(cards.resolve(uid));
            files = card;
            if (Files.isDirectory(card.root)) {
                return; // a card kept from an earlier run
            }
            for (String dir : new String[]{"videos", "event_videos", "gps", "gps_event", "snapshot", "update"}) {
                Files.createDirectories(card.root.resolve(dir));
            }
            for (String[] recording : new String[][]{{"/videos/", "/gps/", "20250101-080000"},
                    {"/event_videos/", "/gps_event/", "20250101-081500"}}) {
                files.put(recording[0] + recording[2] + ".mov", movie(recording[2].hashCode()));
                files.put(recording[0] + recording[2] + ".jpg", jpeg(new Color(recording[2].hashCode())));
                // the track drives north-east from the terminal's position, a point every few seconds
                StringBuilder track = new StringBuilder("<?xml version='1.0' encoding='utf-8'?><track>");
                for (int point = 0; point < 3; point++) {
                    track.append(String.format(Locale.US, "<gps><x>%f</x><y>%f</y><z>0</z></gps>",
                            (longitude + point * 100) / 1e6, (latitude + point * 100) / 1e6));
                }
                files.put(recording[1] + recording[2] + ".xml",
                        track.append("</track>").toString().getBytes(StandardCharsets.UTF_8));
            }
        }

        void factoryReset(byte initialized) {
            params = with(new QueryParamRsp(), "recordResolution", (byte) 0, "duration", 60L, "wifiResolution",
                    (byte) 0, "ssid", ssid, "eventStoragePercent", (byte) 30, "timeBeforeSleep", (byte) 10, "recAudio",
                    (byte) 1, "sdTotalSize", 31250000L, "voiceBroadcast", (byte) 1, "remoteSnapSync", (byte) 1,
                    "hasInitialized", initialized, "remoteConnectPrompt", (byte) 1, "vibrationSensitivity", (byte) 53,
                    "waterMark", (byte) 1, "nightVision", (byte) 0, "onOffPrompt", (byte) 1, "vibrationMessageType",
                    (byte) 0, "nightVisionStatus", (byte) 2, "termModel", (byte) 0, "wifiName", "", "wifiPassword",
                    "", "transformStatus", (byte) 0, "apnSet", "cmnet");
            hotspotPassword = "12345678";
            cameraX = cameraY = cameraMoveDegree = 0;
        }

        /** The terminal's own clock, as set by SyncTimeReq. */
        public Date clock() {
            return new Date(System.currentTimeMillis() + clockOffset);
        }

        boolean online() {
            return !unreachable && System.currentTimeMillis() >= offlineUntil;
        }
    }

    /**
     * A terminal's TF card: a directory whose files are keyed by their path from its root ("/videos/a.mov"), sorted.
     * Removing through the key or entry set deletes the file.
     */
    static class Card extends AbstractMap<String, byte[]> {
        final Path root;

        Card(Path root) {
            this.root = root;
        }

        /** The file at path, which must lie on the card. */
        private Path file(Object path) {
            Path file = root.resolve(normalize((String) path).replaceFirst("^/", "")).normalize();
            if (!file.startsWith(root)) {
                throw new IllegalArgumentException("not on the card: " + path);
            }
            return file;
        }

        @Override
        public byte[] get(Object path) {
            try {
                return Files.readAllBytes(file(path));
            } catch (IOException | IllegalArgumentException e) {
                return null; // no such file, a directory, or off the card
            }
        }

        @Override
        public boolean containsKey(Object path) {
            return Files.isRegularFile(file(path));
        }

        @Override
        public byte[] put(String path, byte[] data) {
            byte[] old = get(path);
            try {
                Files.createDirectories(file(path).getParent());
                Files.write(file(path), data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return old;
        }

        @Override
        public byte[] remove(Object path) {
            byte[] old = get(path);
            if (old != null) {
                file(path).toFile().delete();
            }
            return old;
        }

        @Override
        public Set<Entry<String, byte[]>> entrySet() {
            Map<String, byte[]> found = new TreeMap<String, byte[]>();
            try (Stream<Path> walk = Files.walk(root)) {
                walk.filter(Files::isRegularFile).forEach(file -> {
                    String path = "/" + root.relativize(file).toString().replace(File.separatorChar, '/');
                    byte[] data = get(path);
                    if (data != null) { // not removed meanwhile
                        found.put(path, data);
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new AbstractSet<Entry<String, byte[]>>() {
                @Override
                public Iterator<Entry<String, byte[]>> iterator() {
                    Iterator<Entry<String, byte[]>> entries = found.entrySet().iterator();
                    return new Iterator<Entry<String, byte[]>>() {
                        private Entry<String, byte[]> last;

                        @Override
                        public boolean hasNext() {
                            return entries.hasNext();
                        }

                        @Override
                        public Entry<String, byte[]> next() {
                            return last = entries.next();
                        }

                        @Override
                        public void remove() {
                            Card.this.remove(last.getKey());
                        }
                    };
                }

                @Override
                public int size() {
                    return found.size();
                }
            };
        }
    }

    private StandInTerminal(int port) throws IOException {
        String cardsDir = System.getProperty("standin.terminal.dir");
        temporaryCards = cardsDir == null;
        cards = temporaryCards ? Files.createTempDirectory("standin-terminal") : Paths.get(cardsDir).toAbsolutePath();
        String dataFile = System.getProperty("standin.data");
        // the cloud's machines with a box: cloud.json's terminals, then those devices.json adds
        for (InputStream in : new InputStream[]{dataFile != null ? new FileInputStream(dataFile)
                : StandInTerminal.class.getResourceAsStream("/standin/cloud.json"),
                StandInTerminal.class.getResourceAsStream("/standin/devices.json")}) {
            try (InputStream data = in) {
                for (JsonElement seed : JsonParser.parseReader(new InputStreamReader(data, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("terminals")) {
                    JsonElement uid = seed.getAsJsonObject().get("uid");
                    if (uid != null && !uid.getAsString().isEmpty() && !devices.containsKey(uid.getAsString())) {
                        devices.put(uid.getAsString(), new Device(seed.getAsJsonObject(), cards));
                    }
                }
            }
        }
        String hotspotUid = System.getProperty("standin.terminal.hotspot");
        hotspot = hotspotUid != null ? devices.get(hotspotUid) : devices.values().iterator().next();
        try {
            ftp = startFtp();
        } catch (FtpException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("standin.terminal.http.port", 8080)), 0);
        http.createContext("/", this::serveFile);
        http.start();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        search = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("p2p.assist.port", P2PAssistanceClient.SERVER_PORT)));
        Thread searches = new Thread(this::answerSearches, "stand-in terminal Wi-Fi search");
        searches.setDaemon(true);
        searches.start();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    new Session(server.accept()).start();
                }
            } catch (IOException e) {
                // server closed
            }
        }, "stand-in terminal");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Answers each Wi-Fi search with the hotspot terminal's UID and serial, while it is reachable. */
    private void answerSearches() {
        byte[] data = new byte[1024];
        while (!search.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                search.receive(packet);
                P2PAssistMessage request = MessageCodec.decodeP2PAssistMessage(data, 0, packet.getLength());
                if (request instanceof GetTermInfoReq && hotspot.online()) {
                    GetTermInfoRsp response = with(new GetTermInfoRsp(), "commonResult", P2PAssistCommonResult.OK,
                            "devNum", hotspot.sn, "uid", hotspot.uid, "termType", (byte) 0); // 0: as bound, official
                    response.setId(P2PAssistMessageId.GET_TERM_INFO_RSP);
                    response.setRspSeqNum(request.getSeqNum());
                    byte[] answer = MessageCodec.encodeP2PAssisstMessage(response);
                    search.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed at stop, or the phone's port went away
            }
        }
    }

    /** A file of the card that FTP shows, by its path (the app plays http://<terminal>:8080<path>). */
    private void serveFile(HttpExchange exchange) throws IOException {
        Device device = served;
        byte[] file = device == null ? null : device.files.get(exchange.getRequestURI().getPath());
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
        }
        exchange.close();
    }

    /** Anonymous FTP on 127.0.0.1, port -Dftp4j.port (2121), the port the ftp4j stand-in connects to. */
    private FtpServer startFtp() throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(Integer.getInteger("ftp4j.port", 2121));
        factory.addListener("default", listener.createListener());
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(true);
        // the app opens a connection for each listing and keeps it
        connections.setMaxAnonymousLogins(Integer.MAX_VALUE);
        factory.setConnectionConfig(connections.createConnectionConfig());
        CommandFactoryFactory commands = new CommandFactoryFactory();
        USER user = new USER();
        // the app logs in with an empty user name, which ftpserver refuses: it is taken as anonymous
        commands.addCommand("USER", (session, context, request) -> user.execute(session, context,
                request.getArgument() != null ? request : new DefaultFtpRequest("USER anonymous")));
        factory.setCommandFactory(commands.createCommandFactory());
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(anonymous);
        factory.setUserManager(users);
        factory.setFileSystem(account -> {
            BaseUser login = new BaseUser(account);
            Device device = served;
            login.setHomeDirectory((device != null ? ((Card) device.files).root : cards).toString());
            return new NativeFileSystemFactory().createFileSystemView(login);
        });
        FtpServer ftp = factory.createServer();
        ftp.start();
        return ftp;
    }

    /** Starts on -Diotc.port (18100), the port the IOTC stand-in connects to. */
    public static StandInTerminal start() throws IOException {
        return new StandInTerminal(Integer.getInteger("iotc.port", 18100));
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        search.close();
        for (Session session : sessions) {
            session.close();
        }
        later.shutdownNow();
        ftp.stop();
        http.stop(0);
        if (temporaryCards) {
            try (Stream<Path> walk = Files.walk(cards)) {
                walk.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                // left for the system to clear
            }
        }
    }

    public Device device(String uid) {
        return devices.get(uid);
    }

    public static void main(String[] args) throws Exception {
        StandInTerminal terminal = start();
        System.out.println("stand-in terminal on 127.0.0.1:" + terminal.server.getLocalPort() + ", UIDs "
                + terminal.devices.keySet() + ", cards in " + terminal.cards);
        Thread.currentThread().join();
    }

    /** Sets the named fields (in this class or a superclass) of a message and returns it. */
    static <T> T with(T message, Object... namesAndValues) {
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                field(message.getClass(), (String) namesAndValues[i]).set(message, namesAndValues[i + 1]);
            }
            return message;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Object get(Object message, String name) {
        try {
            return field(message.getClass(), name).get(message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A dummy H.264 access unit: SPS and PPS before every 30th (IDR) frame, then a slice holding the number. */
    static byte[] videoFrame(int number) {
        ByteBuffer frame = ByteBuffer.allocate(32);
        if (number % 30 == 0) {
            frame.put(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80});
        }
        frame.put(new byte[]{0, 0, 0, 1, (byte) (number % 30 == 0 ? 0x65 : 0x41)}).putInt(number);
        return Arrays.copyOf(frame.array(), frame.position());
    }

    /** 40 ms of 8 kHz 16-bit PCM: a loud square wave, so the phone's voice detection hears it. */
    static byte[] audioFrame() {
        byte[] pcm = new byte[640];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) ((i / 40) % 2 == 0 ? 0x3f : 0xc0);
        }
        return pcm;
    }

    static byte[] movie(int seed) {
        ByteArrayOutputStream movie = new ByteArrayOutputStream();
        movie.write(seed);
        for (int i = 0; i < 10; i++) {
            movie.write(videoFrame(i), 0, videoFrame(i).length);
        }
        return movie.toByteArray();
    }

    static byte[] jpeg(Color color) {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 12; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String normalize(String path) {
        return path.replaceAll("/+", "/");
    }

    /** One phone's TCP connection: an IOTC session with one terminal. */
    private class Session extends Thread {
        private final Socket socket;
        private final OutputStream out;
        private final Map<Integer, byte[]> rdtStreams = new ConcurrentHashMap<Integer, byte[]>();
        private Device device;
        /** The phone's user name and whether it logged in as the terminal's host (its binder) or as a viewer. */
        private String phone;
        private boolean host;
        private int avChannel = 0;
        private int nextRdtChannel = 0;
        private long sequenceNum = 0;
        private volatile int monitorType = -1;

        Session(Socket socket) throws IOException {
            super("stand-in terminal session");
            setDaemon(true);
            this.socket = socket;
            out = socket.getOutputStream();
            sessions.add(this);
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[12];
                while (true) {
                    in.readFully(header);
                    ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int kind = fields.getInt(), channel = fields.getInt();
                    byte[] payload = new byte[fields.getInt()];
                    in.readFully(payload);
                    if (kind == CLOSE) {
                        break;
                    }
                    if (device == null || device.online()) {
                        handle(kind, channel, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
                    }
                }
            } catch (IOException e) {
                // the phone went away
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            close();
        }

        private void handle(int kind, int channel, ByteBuffer payload) {
            switch (kind) {
                case CONNECT:
                    device = devices.get(new String(payload.array(), StandardCharsets.US_ASCII));
                    boolean reached = device != null && device.online(), lan = reached && device.lan;
                    if (lan) {
                        served = device;
                    }
                    byte[] ip = "127.0.0.1".getBytes(StandardCharsets.US_ASCII);
                    send(CONNECT, 0, buffer(5 + ip.length).putInt(reached ? 0 : -19).put((byte) (lan ? 2 : 0))
                            .put(ip).array());
                    break;
                case AV_START:
                    avChannel = channel;
                    send(AV_START, channel, buffer(8).putInt(0).putInt(0).array());
                    break;
                case AV_STOP:
                    monitorType = -1;
                    break;
                case IOCTRL:
                    long type = payload.getInt() & 0xffffffffL;
                    Class<?> request = REQUESTS.get(type);
                    if (request != null) {
                        P2PRequestMessage message = decode(request, payload);
                        P2PResponseMessage response = answer(type, message);
                        response.setRspSequenceNum(message.getSequenceNum());
                        send(response instanceof P2PTermGenRsp ? P2PMessageID.TERM_GEN_RSP : type | RESPONSE_BIT,
                                response);
                        after(message);
                    }
                    break;
                case AUDIO:
                    device.talkFrames.incrementAndGet();
                    break;
                case RDT_CREATE:
                    byte[] data = rdtStreams.remove(channel);
                    send(RDT_CREATE, channel, buffer(4).putInt(data == null ? -1 : 0).array());
                    for (int offset = 0; data != null && offset < data.length; offset += 1024) {
                        send(RDT_DATA, channel, Arrays.copyOfRange(data, offset, Math.min(data.length, offset + 1024)));
                    }
                    if (data != null) {
                        send(RDT_DESTROY, channel, new byte[0]);
                    }
                    break;
                case LAN_SEARCH:
                    send(LAN_SEARCH, 0, (String.join("\0", devices.keySet()) + "\0").getBytes(StandardCharsets.US_ASCII));
                    break;
                default:
                    // SERV_START, SERV_STOP and RDT_DESTROY from the phone need no answer
            }
        }

        private P2PRequestMessage decode(Class<?> request, ByteBuffer payload) {
            try {
                P2PRequestMessage message = (P2PRequestMessage) request.getDeclaredConstructor().newInstance();
                MessageInputStream in = new MessageInputStream(payload.array(), payload.position(), payload.remaining());
                message.setSequenceNum(in.readUInt());
                for (Field field : ReflectExtUtil.getDeclaredSortedFileds(request)) {
                    field.setAccessible(true);
                    MessageCodec.decodeField(message, field, in);
                }
                return message;
            } catch (Exception e) {
                throw new IllegalArgumentException("can't decode " + request.getName(), e);
            }
        }

        private P2PTermGenRsp general(long type, byte result) {
            return with(new P2PTermGenRsp(), "rspId", type, "result", result);
        }

        /** The response to a request, after its change to the terminal's state. */
        private P2PResponseMessage answer(long type, P2PRequestMessage request) {
            String setting = SETTINGS.get(request.getClass());
            if (setting != null) {
                synchronized (device) {
                    with(device.params, setting, get(request, ReflectExtUtil.getDeclaredSortedFileds(
                            request.getClass())[0].getName()), "hasInitialized", (byte) 1);
                }
                return general(type, OK);
            } else if (request instanceof P2PPhoneLoginReq) {
                phone = (String) get(request, "userName");
                host = (Byte) get(request, "bindFlag") == 1;
                return with(new P2PPhoneLoginRsp(), "result", OK);
            } else if (request instanceof FeatureSyncReq) {
                FeatureSyncRsp response = new FeatureSyncRsp();
                response.setTermFeatureList(((FeatureSyncReq) request).getPhoneFeatureList());
                return response;
            } else if (request instanceof QueryParamReq) {
                long used = 0;
                for (byte[] file : device.files.values()) {
                    used += file.length;
                }
                synchronized (device) {
                    with(device.params, "sdAvailableSize", device.params.getSdTotalSize() - (used + 1023) / 1024);
                    return with(new QueryParamRsp(), paramsFields());
                }
            } else if (request instanceof P2PHeartbeatReq) {
                device.heartbeats.incrementAndGet();
            } else if (request instanceof QueryDevNumReq) {
                return with(new QueryDevNumRsp(), "devNum", device.sn);
            } else if (request instanceof ModifyWifiPasswordReq) {
                device.hotspotPassword = ((ModifyWifiPasswordReq) request).getPassword();
                with(device.params, "hasInitialized", (byte) 1);
            } else if (request instanceof SyncTimeReq) {
                Calendar calendar = Calendar.getInstance();
                // year, month (1~12), day, hour, minute, second
                int[] time = new int[6];
                Field[] fields = ReflectExtUtil.getDeclaredSortedFileds(SimpleTime.class);
                for (int i = 0; i < time.length; i++) {
                    time[i] = ((Number) get(get(request, "time"), fields[i].getName())).intValue();
                }
                calendar.set(time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
                device.clockOffset = calendar.getTimeInMillis() / 1000 * 1000 - System.currentTimeMillis();
            } else if (request instanceof SetTermHomeModelReq) {
                with(device.params, "termModel", (byte) 1, "wifiName", get(request, "wifiName"), "wifiPassword",
                        get(request, "wifiPassword"));
            } else if (request instanceof SetTermVehicleModelReq) {
                with(device.params, "termModel", (byte) 0);
            } else if (request instanceof ModifyCameraMoveReq) {
                device.cameraMoveDegree = (Long) get(request, "cameraMoveDegree");
            } else if (request instanceof RotateCameraReq) {
                boolean back = (Byte) get(request, "mode") == 1;
                device.cameraX = back ? 0 : (Long) get(request, "x");
                device.cameraY = back ? 0 : (Long) get(request, "y");
                return with(new RotateCameraRsp(), "result", OK);
            } else if (request instanceof GetMediaFormatReq) {
                return with(new GetMediaFormatRsp(), "result", OK, "duration", 0L, "videoFlag", (byte) 1,
                        "videoFormat", (byte) 0, "videoWidth", 320L, "videoHeight", 240L, "videoFrame", (byte) 12,
                        "audioFlag", (byte) 1, "audioFormat", (byte) 0, "audioFrame", 8000L,
                        "audioSamplingFormat", (byte) 16, "audioChannel", (byte) 1);
            } else if (request instanceof StartMonitorReq) {
                startMonitor((Byte) get(request, "type"));
            } else if (request instanceof StopMonitorReq) {
                monitorType = -1;
            } else if (request instanceof GetPositionReq) {
                return with(new GetPositionRsp(), "result", OK, "latitude", device.latitude, "longitude",
                        device.longitude, "altitude", 50, "speed", 0, "direction", 90L, "time",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(device.clock()));
            } else if (request instanceof RDTDownloadReq) {
                byte[] file = device.files.get(normalize(((RDTDownloadReq) request).getFilePath()));
                if (file == null) {
                    return with(new RDTDownloadRsp(), "result", FAIL, "iotcChannelId", (byte) 0, "fileSize", 0L);
                }
                int channel = 6 + nextRdtChannel++ % 10;
                if (((RDTDownloadReq) request).getJustQuerySize() == 0) {
                    rdtStreams.put(channel, file);
                }
                return with(new RDTDownloadRsp(), "result", OK, "iotcChannelId", (byte) channel, "fileSize",
                        (long) file.length);
            } else if (request instanceof DeleteFileReq) {
                boolean deleted = device.files.remove(normalize((String) get(request, "filePath"))) != null;
                return with(new DeleteFileRsp(), "result", deleted ? OK : FAIL);
            } else if (request instanceof FormatTFCardReq) {
                device.files.keySet().removeIf(path -> !path.startsWith("/update/"));
                return with(new FormatTFCardRsp(), "result", OK);
            } else if (request instanceof MatchRCReq) {
                return with(new MatchRCRsp(), "result", OK);
            } else if (request instanceof SnapPictureReq || request instanceof SnapVideoReq) {
                return general(type, P2PTermGenRsp.ACCEPT); // taken on; the file follows
            } else if (request instanceof QueryFirmwareReq) {
                return with(new QueryFirmwareRsp(), "termVersion", device.firmwareVersion, "mcuVersion", 1);
            } else if (request instanceof CheckTermFirmwareReq) {
                return with(new CheckTermFirmwareRsp(), "result", packageVersion() != null ? OK : FAIL);
            } else if (request instanceof UpgradeTermReqBefore20) {
                return with(new UpgradeTermRspBefore20(), "result", packageVersion() != null ? OK : FAIL);
            }
            // heartbeat, VA, reboot, reset and the rest above take the general answer
            return general(type, OK);
        }

        private Object[] paramsFields() {
            Field[] fields = ReflectExtUtil.getDeclaredSortedFileds(QueryParamRsp.class);
            Object[] namesAndValues = new Object[fields.length * 2];
            for (int i = 0; i < fields.length; i++) {
                namesAndValues[2 * i] = fields[i].getName();
                namesAndValues[2 * i + 1] = get(device.params, fields[i].getName());
            }
            return namesAndValues;
        }

        /** The firmware version of the package uploaded to /update/, or null when there is none it can read. */
        private Integer packageVersion() {
            for (Map.Entry<String, byte[]> file : device.files.entrySet()) {
                if (file.getKey().startsWith("/update/")) {
                    // the stand-in server's packages are gzip text that names their version
                    try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(file.getValue()))) {
                        Matcher version = Pattern.compile("firmware (\\d+)")
                                .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        return version.find() ? Integer.valueOf(version.group(1)) : null;
                    } catch (IOException e) {
                        return null; // not a package
                    }
                }
            }
            return null;
        }

        /** What the terminal does once it has answered: announce snapshots, notify, reboot, upgrade. */
        private void after(P2PRequestMessage request) {
            Device device = this.device;
            if (request instanceof SnapPictureReq || request instanceof SnapVideoReq) {
                boolean video = request instanceof SnapVideoReq;
                // named by the time and place it was taken: date-time-longitude-latitude
                String name = String.format(Locale.US, "/snapshot/%s-%f-%f", new SimpleDateFormat("yyyyMMdd-HHmmss",
                        Locale.getDefault()).format(device.clock()), device.longitude / 1e6, device.latitude / 1e6);
                // a snap video is a short clip: it is announced once recorded, if remote snapshot sync is on
                later.schedule(() -> {
                    device.files.put(name + ".jpg", jpeg(Color.GRAY));
                    if (video) {
                        device.files.put(name + ".mov", movie(name.hashCode()));
                    }
                    if (device.params.getRemoteSnapSync() == 1) {
                        notifyPhone(P2PMessageID.FTP_SYNC_REQ, with(new FtpSyncReq(), "fileDir",
                                name + (video ? ".mov" : ".jpg")));
                    }
                }, video ? 1000 : 100, TimeUnit.MILLISECONDS);
            } else if (request instanceof FormatTFCardReq) {
                later.schedule(() -> notifyPhone(P2PMessageID.FORMAT_TF_CARD_NOITFY_REQ,
                        with(new FormatTFCardNotifyReq(), "result", OK)), 300, TimeUnit.MILLISECONDS);
            } else if (request instanceof MatchRCReq) {
                // the remote control's button is pressed a moment later
                later.schedule(() -> notifyPhone(P2PMessageID.MATCH_RC_NOTIFY_REQ,
                        with(new MatchRCNotifyReq(), "result", OK)), 300, TimeUnit.MILLISECONDS);
            } else if (request instanceof CheckTermFirmwareReq && packageVersion() != null) {
                later.schedule(() -> {
                    notifyPhone(P2PMessageID.UPGRADE_REQ_AFTER20, with(new UpgradeTermReqAfter20(), "result", OK));
                    install(device);
                }, 300, TimeUnit.MILLISECONDS);
            } else if (request instanceof UpgradeTermReqBefore20 && packageVersion() != null) {
                later.schedule(() -> install(device), 300, TimeUnit.MILLISECONDS);
            } else if (request instanceof DiscardSpecificConnectionReq) {
                // the host cuts a viewer off: that phone's sessions with this terminal end
                for (Session session : sessions) {
                    if (session.device == device && session.phone != null
                            && session.phone.equals(get(request, "phone"))) {
                        session.send(CLOSE, 0, new byte[0]);
                        session.close();
                    }
                }
            } else if (request instanceof ResetTermReq) {
                synchronized (device) {
                    device.factoryReset((byte) 0);
                }
                reboot(device);
            } else if (request instanceof RebootTermReq) {
                reboot(device);
            }
        }

        /** Installs the package: the terminal then runs the firmware version the package carries. */
        private void install(Device device) {
            Integer version = packageVersion();
            device.files.keySet().removeIf(path -> path.startsWith("/update/"));
            if (version != null) {
                device.firmwareVersion = version;
            }
            reboot(device);
        }

        private void startMonitor(int type) {
            boolean streaming = monitorType >= 0;
            monitorType = type;
            if (!streaming) {
                Thread stream = new Thread(() -> {
                    long start = System.currentTimeMillis();
                    for (int tick = 0; monitorType >= 0 && !socket.isClosed(); tick++) {
                        if (device.online()) {
                            byte[] info = buffer(5).put((byte) 0).putInt((int) (System.currentTimeMillis() - start))
                                    .array();
                            if (tick % 2 == 0) {
                                sendFrame(VIDEO, info, videoFrame(tick / 2));
                            }
                            if (monitorType == 1) {
                                sendFrame(AUDIO, info, audioFrame());
                            }
                        }
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }, "stand-in terminal stream");
                stream.setDaemon(true);
                stream.start();
            }
        }

        private void sendFrame(int kind, byte[] info, byte[] data) {
            send(kind, avChannel, buffer(4 + info.length + data.length).putInt(info.length).put(info).put(data).array());
        }

        /** A request from the terminal to the phone; the phone's response is not awaited. */
        private void notifyPhone(long type, P2PRequestMessage message) {
            if (device.online()) {
                send(type, message);
            }
        }

        private synchronized void send(long type, P2PMessage message) {
            message.setSeqNum(sequenceNum++);
            byte[] body = MessageCodec.encodeP2PMessage(message);
            send(IOCTRL, avChannel, buffer(4 + body.length).putInt((int) type).put(body).array());
        }

        private void send(int kind, int channel, byte[] payload) {
            try {
                synchronized (out) {
                    out.write(buffer(12).putInt(kind).putInt(channel).putInt(payload.length).array());
                    out.write(payload);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            monitorType = -1;
            if (sessions.remove(this) && device != null && phone != null && !host) {
                // a viewer has gone: the host's sessions are told
                for (Session session : sessions) {
                    if (session.device == device && session.host) {
                        session.notifyPhone(P2PMessageID.MONITOR_DISCONNECT_REQ,
                                with(new MonitorDisconnectReq(), "phone", phone));
                    }
                }
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Drops the terminal's sessions (the phones see the session closed) and keeps it unreachable a while. */
    private void reboot(Device device) {
        later.schedule(() -> {
            device.offlineUntil = System.currentTimeMillis() + REBOOT_MS;
            for (Session session : sessions) {
                if (session.device == device) {
                    session.send(CLOSE, 0, new byte[0]);
                    session.close();
                }
            }
        }, 200, TimeUnit.MILLISECONDS);
    }
}
