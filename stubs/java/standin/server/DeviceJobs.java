// Stands in for the cloud server's device services: the machines (cloud.json "terminals" plus devices.json), the boxes
// bound to them, shares, rails, fleets, machine types, positions, work records and maintenance records, over HTTP JSON
// (by request_type) and UDP (terminal state 0x53, position 0x49, state push 0x02). Requests change the data in memory.
// Work, tracks, curves and statistics are worked out from each machine's daily work (_work) and route (_route), which
// repeat every day back to _since days ago.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torneto.service.net.msg.server.GetTermPositionReq;
import com.torneto.service.net.msg.server.GetTermPositionRsp;
import com.torneto.service.net.msg.server.QueryTermStatusReq;
import com.torneto.service.net.msg.server.QueryTermStatusRsp;
import com.torneto.service.net.msg.server.TermStateNotifyReq;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

public class DeviceJobs {
    private static final Map<StandinServer, DeviceJobs> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final double TANK = 400; // litres; each day starts with a full tank
    private static final int SAMPLE = 900; // seconds between readings

    private final StandinServer server;
    private final List<JsonObject> terminals;
    private final List<JsonObject> boxes = new ArrayList<>();
    private final List<JsonObject> rails = new ArrayList<>();
    private final List<String[]> machineTypes = new ArrayList<>(); // id, then the path: type, kind, brand, model
    private final JsonObject motorcades;
    private final Map<String, List<JsonObject>> maintenance = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(100);

    public static void register(StandinServer server) throws IOException {
        ALL.put(server, new DeviceJobs(server));
    }

    public static DeviceJobs of(StandinServer server) {
        return ALL.get(server);
    }

    private DeviceJobs(StandinServer server) throws IOException {
        this.server = server;
        terminals = server.terminals;
        JsonObject data;
        try (InputStream in = DeviceJobs.class.getResourceAsStream("/standin/devices.json")) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement element : data.getAsJsonArray("terminals")) {
            JsonObject entry = element.getAsJsonObject(), known = bySn(entry.get("sn").getAsString());
            if (known == null) {
                terminals.add(entry);
            } else {
                entry.entrySet().forEach(field -> known.add(field.getKey(), field.getValue()));
            }
        }
        terminals.stream().filter(car -> !car.has("_shares")).forEach(car -> car.add("_shares", new JsonArray()));
        data.getAsJsonArray("boxes").forEach(box -> boxes.add(box.getAsJsonObject()));
        data.getAsJsonArray("rails").forEach(rail -> rails.add(rail.getAsJsonObject()));
        motorcades = data.getAsJsonObject("motorcades");
        addTypes(data.getAsJsonObject("machineTypes"), new String[0]);
        udpHandlers();
        httpHandlers();
    }

    private void addTypes(JsonElement level, String[] path) {
        if (level.isJsonArray()) {
            level.getAsJsonArray().forEach(model -> addType(path, model.getAsString()));
            return;
        }
        for (Map.Entry<String, JsonElement> entry : level.getAsJsonObject().entrySet()) {
            addTypes(entry.getValue(), addType(path, entry.getKey()));
        }
    }

    private String[] addType(String[] path, String type) {
        String[] node = new String[path.length + 2];
        node[0] = String.valueOf(machineTypes.size() + 1);
        System.arraycopy(path, 0, node, 1, path.length);
        node[node.length - 1] = type;
        machineTypes.add(node);
        return Arrays.copyOfRange(node, 1, node.length);
    }

    /** The maintenance records sent for a machine (operator, operator_at, content, reason, hour, photo sizes). */
    public synchronized List<JsonObject> maintenance(String carId) {
        return maintenance.getOrDefault(carId, Collections.emptyList());
    }

    /** A box's work state changes: the phones that see its machine are told by a TermStateNotifyReq push. */
    public synchronized void setTermState(String sn, int state) {
        JsonObject car = bySn(sn);
        car.addProperty("state", state);
        for (StandinServer.Session session : server.sessions.values()) {
            if (visible(car, session.phone)) {
                TermStateNotifyReq push = new TermStateNotifyReq();
                push.setTermName(sn);
                push.setState((byte) state);
                push.setSessionId(session.id);
                push.setSeqNum(ids.incrementAndGet());
                server.send(push, session.address);
            }
        }
    }

    /** The answer to a share invitation (state 1): accepted (2) or refused (3); false when none is waiting. */
    public synchronized boolean answerShare(String carId, String user, boolean accept) {
        JsonObject share = share(byId(carId), user);
        if (share == null || share.get("state").getAsInt() != 1) {
            return false;
        }
        share.addProperty("state", accept ? 2 : 3);
        return true;
    }

    private void udpHandlers() {
        server.on(QueryTermStatusReq.class, (req, from) -> {
            JsonObject car = bySn(StandinServer.get(req, "userName"));
            QueryTermStatusRsp rsp = new QueryTermStatusRsp();
            rsp.setResult((byte) (car == null ? 1 : 0));
            rsp.setWorkState(car == null ? 0 : car.get("state").getAsByte());
            return rsp;
        });
        server.on(GetTermPositionReq.class, (req, from) -> {
            JsonObject car = bySn(req.getDevName());
            GetTermPositionRsp rsp = StandinServer.set(new GetTermPositionRsp(), "result", (byte) (car == null ? 1 : 0));
            if (car != null) {
                StandinServer.set(rsp, "latitude", car.get("latitude").getAsInt());
                StandinServer.set(rsp, "longitude", car.get("longitude").getAsInt());
                StandinServer.set(rsp, "altitude", 50);
                StandinServer.set(rsp, "time", System.currentTimeMillis() / 1000);
            }
            return rsp;
        });
    }

    private void httpHandlers() {
        http("YHSB", (user, req) -> {
            JsonArray list = new JsonArray();
            for (JsonObject car : terminals) {
                if (visible(car, user)) {
                    JsonObject item = new JsonObject();
                    car.entrySet().stream().filter(field -> !field.getKey().startsWith("_"))
                            .forEach(field -> item.add(field.getKey(), field.getValue()));
                    item.addProperty("owner", user.equals(owner(car)) ? "1" : "0");
                    item.addProperty("warning", String.valueOf((railWarning(car) ? 1 : 0) | number(car, "warning")));
                    Day today = new Day(car, LocalDate.now());
                    if (!today.work.isEmpty()) {
                        item.addProperty("work_hour", String.valueOf((today.effective + today.idle) / 60));
                        item.addProperty("fuel", litres(today.fuelEffective + today.fuelIdle));
                    }
                    list.add(item);
                }
            }
            return list;
        });
        http("getMachineType", (user, req) -> {
            List<String> path = new ArrayList<>();
            for (String key : new String[]{"machine_type1", "machine_type2", "machine_type3"}) {
                if (req.has(key)) {
                    path.add(req.get(key).getAsString());
                }
            }
            JsonArray list = new JsonArray();
            for (String[] node : machineTypes) {
                if (node.length == path.size() + 2 && Arrays.asList(node).subList(1, node.length - 1).equals(path)) {
                    list.add(object("id", node[0], "type", node[node.length - 1]));
                }
            }
            return list;
        });
        http("getMotorcade", (user, req) -> motorcades.has(user) ? motorcades.get(user) : new JsonArray());
        http("setMachine", (user, req) -> {
            JsonObject car;
            if (req.has("car_id")) {
                car = owned(req, user);
            } else {
                if (!req.has("model") || !req.has("number")) {
                    throw new IllegalArgumentException("请选择型号并填写机械编号");
                }
                car = object("owner", user, "id", String.valueOf(ids.incrementAndGet()), "sn", "", "uid", "",
                        "ssid", "", "imsi", "", "module", "", "machine_state", "熄火", "warning", "0",
                        "warning_sw", "2", "video", "0", "rail_id", "", "license", "", "remarks", "");
                car.addProperty("state", 0);
                car.addProperty("latitude", 0);
                car.addProperty("longitude", 0);
                car.add("_shares", new JsonArray());
                terminals.add(car);
            }
            if (req.has("model")) {
                setModel(car, req.get("model").getAsString());
            }
            copy(req, "number", car, "serial");
            copy(req, "license", car, "license");
            if (req.has("motorcade_id")) {
                String id = req.get("motorcade_id").getAsString();
                JsonObject fleet = "0".equals(id) ? object("id", "", "name", "") : find(motorcades.getAsJsonArray(user), "id", id);
                if (fleet == null) {
                    throw new IllegalArgumentException("车队不存在");
                }
                car.add("motorcade_id", fleet.get("id"));
                car.add("motorcade_name", fleet.get("name"));
            }
            return object("id", car.get("id").getAsString());
        });
        http("bindDevice", (user, req) -> {
            JsonObject car = owned(req, user);
            String sn = req.get("sn").getAsString();
            JsonObject box = find(boxes, "sn", sn);
            if (!car.get("sn").getAsString().isEmpty()) {
                throw new IllegalStateException("该机械已绑定设备");
            } else if (box == null) {
                throw new IllegalArgumentException(bySn(sn) != null ? "设备已被绑定" : "设备不存在");
            }
            boxes.remove(box);
            box.entrySet().forEach(field -> car.add(field.getKey(), field.getValue()));
            return object("id", car.get("id").getAsString());
        });
        http("unbind", (user, req) -> {
            JsonObject car = owned(req, user);
            if (!car.get("sn").getAsString().isEmpty()) {
                JsonObject box = new JsonObject();
                for (String key : new String[]{"sn", "uid", "ssid", "imsi", "module", "state", "latitude", "longitude"}) {
                    box.add(key, car.get(key));
                }
                boxes.add(box);
                car.addProperty("sn", "");
                car.addProperty("uid", "");
                car.addProperty("state", 0);
            }
            if (!req.has("sn")) {
                terminals.remove(car); // deleting the machine: its box (if any) is free again
            }
            return object("id", car.get("id").getAsString());
        });
        http("getDevice", (user, req) -> {
            JsonObject car = seen(req, user);
            JsonObject info = object("deviceCode", string(car, "sn"), "deviceName", string(car, "name"),
                    "warning_sw", string(car, "warning_sw"), "machine_serial", string(car, "serial"),
                    "deviceState", car.get("state").getAsInt() == 0 ? "离线" : "在线",
                    "machineType1", string(car, "mc_type1"), "machineType2", string(car, "mc_type2"),
                    "machineType3", string(car, "mc_type3"), "machineModule", string(car, "mc_module"),
                    "remarks", string(car, "remarks"), "motrocade_id", string(car, "motorcade_id"),
                    "motrocade_name", string(car, "motorcade_name"), "machine_state", string(car, "machine_state"));
            if (!car.get("sn").getAsString().isEmpty()) {
                info.add("location", object("lat", string(car, "latitude"), "lon", string(car, "longitude")));
            }
            JsonObject rail = car.has("_rail") ? find(rails, "id", car.getAsJsonObject("_rail").get("rail_id").getAsString())
                    : null;
            if (rail != null) {
                info.add("rail", object("name", rail.get("rail_name").getAsString(),
                        "type", car.getAsJsonObject("_rail").get("rail_type").getAsString(),
                        "state", railWarning(car) ? "1" : "2"));
            }
            return info;
        });
        http("setDevice", (user, req) -> {
            JsonObject car = owned(req, user);
            copy(req, "device_name", car, "name");
            copy(req, "device_remarks", car, "remarks");
            copy(req, "device_state", car, "machine_state");
            if (req.has("device_machinetype")) {
                setModel(car, req.get("device_machinetype").getAsString());
            }
            return object("id", car.get("id").getAsString());
        });
        http("setMachineSerial", (user, req) -> {
            copy(req, "machine_serial", owned(req, user), "serial");
            return null;
        });
        http("setWarningSw", (user, req) -> {
            copy(req, "warning_sw", owned(req, user), "warning_sw");
            return null;
        });
        http("shareMachine", (user, req) -> {
            JsonObject car = owned(req, user);
            String account = req.get("user").getAsString();
            JsonObject share = share(car, account);
            if (!server.users.containsKey(account)) {
                throw new IllegalArgumentException("用户不存在");
            } else if (account.equals(user)) {
                throw new IllegalArgumentException("不能分享给自己");
            } else if (share != null && share.get("state").getAsInt() % 3 != 0) {
                throw new IllegalStateException("已分享给该用户");
            }
            if (share == null) {
                car.getAsJsonArray("_shares").add(share = object("user", account));
            }
            share.addProperty("state", 1);
            return object("id", car.get("id").getAsString());
        });
        http("shareCancel", (user, req) -> {
            JsonObject car = seen(req, user);
            String account = req.has("user") && !req.get("user").getAsString().isEmpty() ? req.get("user").getAsString()
                    : user;
            JsonObject share = share(car, account);
            if (share == null || (!user.equals(account) && !user.equals(owner(car)))) {
                throw new IllegalArgumentException("未分享给该用户");
            }
            share.addProperty("state", 0);
            return object("id", car.get("id").getAsString());
        });
        http("GXLB", (user, req) -> {
            JsonArray items = new JsonArray();
            owned(req, user).getAsJsonArray("_shares").forEach(share -> items.add(shareItem(share.getAsJsonObject())));
            JsonObject list = new JsonObject();
            list.add("items", items);
            return list;
        });
        http("LSGX", (user, req) -> {
            JsonArray items = new JsonArray();
            List<String> accounts = new ArrayList<>();
            for (JsonObject car : req.has("car_id") ? List.of(owned(req, user)) : terminals) {
                if (user.equals(owner(car))) {
                    for (JsonElement share : car.getAsJsonArray("_shares")) {
                        String account = share.getAsJsonObject().get("user").getAsString();
                        if (!accounts.contains(account)) {
                            accounts.add(account);
                            items.add(shareItem(share.getAsJsonObject()));
                        }
                    }
                }
            }
            JsonObject list = new JsonObject();
            list.add("items", items);
            return list;
        });
        http("YHXQ", (user, req) -> {
            StandinServer.User found = server.users.get(req.getAsJsonObject("ext_data").get("userAccount").getAsString());
            if (found == null) {
                throw new IllegalArgumentException("用户不存在");
            }
            return object("headimg", "", "userName", found.nickname);
        });
        http("getLocations", (user, req) -> {
            JsonArray list = new JsonArray();
            for (JsonObject car : terminals) {
                if (visible(car, user) && !car.get("sn").getAsString().isEmpty()) {
                    list.add(object("car_id", string(car, "id"), "sn", string(car, "sn"),
                            "lat", string(car, "latitude"), "lon", string(car, "longitude")));
                }
            }
            return list;
        });
        http("getHistoryLocations", (user, req) -> {
            JsonObject car = seen(req, user);
            long start = req.get("start_at").getAsLong(), end = req.get("end_at").getAsLong();
            JsonArray list = new JsonArray();
            for (LocalDate day = date(start); !day.isAfter(date(end)); day = day.plusDays(1)) {
                for (long[] point : new Day(car, day).track()) {
                    if (start <= point[0] && point[0] < end) {
                        list.add(object("lat", String.valueOf(point[1]), "lon", String.valueOf(point[2])));
                    }
                }
            }
            return list;
        });
        http("getRail", (user, req) -> {
            JsonArray list = new JsonArray();
            if (req.has("car_id")) {
                JsonObject car = seen(req, user), bound = car.getAsJsonObject("_rail");
                JsonObject rail = bound == null ? null : find(rails, "id", bound.get("rail_id").getAsString());
                if (rail != null) {
                    list.add(railItem(rail, bound.get("rail_type").getAsString()));
                }
            } else {
                rails.stream().filter(rail -> user.equals(owner(rail))).forEach(rail -> list.add(railItem(rail, "")));
            }
            return list;
        });
        http("setRail", (user, req) -> {
            if (!req.has("rail_name") || req.get("rail_name").getAsString().isEmpty()) {
                throw new IllegalArgumentException("请填写围栏名称");
            }
            String id = req.has("rail_id") ? req.get("rail_id").getAsString() : String.valueOf(ids.incrementAndGet());
            JsonObject rail = find(rails, "id", id);
            if (req.has("rail_id") && (rail == null || !user.equals(owner(rail)))) {
                throw new IllegalArgumentException("围栏不存在");
            } else if (rail != null && !req.has("center") && !req.has("location")) {
                rails.remove(rail); // saved with its name alone: deleted, and taken off its machines
                terminals.stream().filter(car -> id.equals(string(car, "rail_id"))).forEach(this::unbindRail);
                return null;
            } else if (rail == null) {
                rails.add(rail = object("id", id, "owner", user));
            }
            for (String key : new String[]{"rail_name", "radius", "center", "location"}) {
                if (req.has(key)) {
                    rail.add(key, req.get(key));
                }
            }
            return object("id", id);
        });
        http("setRailDevice", (user, req) -> {
            if ("delete".equals(string(req, "method"))) {
                for (JsonObject car : req.has("car_id") ? List.of(owned(req, user)) : terminals) {
                    if (user.equals(owner(car))) {
                        unbindRail(car);
                    }
                }
                return null;
            }
            JsonObject car = owned(req, user), rail = find(rails, "id", string(req, "rail_id"));
            if (rail == null || !user.equals(owner(rail))) {
                throw new IllegalArgumentException("围栏不存在");
            }
            car.add("_rail", object("rail_id", string(rail, "id"), "rail_type", string(req, "rail_type"),
                    "start_at", string(req, "start_at"), "end_at", string(req, "end_at")));
            car.addProperty("rail_id", string(rail, "id"));
            return null;
        });
        http("getCondition", (user, req) -> {
            Day today = new Day(seen(req, user), LocalDate.now());
            JsonObject last = today.samples().isEmpty() ? new JsonObject()
                    : today.samples().get(today.samples().size() - 1);
            JsonObject condition = object("fuelLevel", level(today.fuelEffective + today.fuelIdle), "engineSpeed",
                    string(last, "engine_rpm"), "fuelTemperature", string(last, "oil_temperature"), "waterTemperature",
                    string(last, "water_temperature"), "voltage", string(last, "voltage"), "signal",
                    string(last, "signal"));
            JsonArray work = new JsonArray(), fuel = new JsonArray();
            double used = 0;
            for (double[] segment : today.work) {
                JsonObject detail = segment(segment);
                work.add(detail);
                used += segment[3];
                JsonObject consume = detail.deepCopy();
                consume.addProperty("consume", litres(segment[3]));
                consume.addProperty("upload_time", today.time(segment[1]));
                consume.addProperty("fuel_position", level(used));
                fuel.add(consume);
            }
            condition.add("workTime", today.workTime(work));
            condition.add("fuelConsume", today.fuelConsume(fuel));
            return condition;
        });
        http("getCurveData", (user, req) -> {
            Day today = new Day(seen(req, user), LocalDate.now());
            String type = string(req, "data_type");
            if ("signal".equals(type)) {
                JsonArray list = new JsonArray();
                today.samples().forEach(list::add);
                return list;
            }
            JsonArray follow = new JsonArray();
            for (double[] segment : today.work) {
                JsonArray data = new JsonArray();
                today.samples().stream().filter(sample -> sample.get("segment").getAsDouble() == segment[0])
                        .forEach(data::add);
                JsonObject item = object("start", today.time(segment[0]), "end", today.time(segment[1]));
                item.add("data", data);
                follow.add(item);
            }
            JsonObject curve = object("origin", "fuel_position".equals(type) ? level(0) : "0");
            curve.add("follow", follow);
            return curve;
        });
        http("getWorkTimeData", (user, req) -> {
            JsonObject car = seen(req, user), days = new JsonObject();
            for (int i = 1; i <= 2; i++) {
                Day day = new Day(car, LocalDate.now().minusDays(2 - i));
                JsonArray detail = new JsonArray();
                for (double[] segment : day.work) {
                    JsonObject item = object("start", String.valueOf((long) segment[0]), "end",
                            String.valueOf((long) segment[1]));
                    item.addProperty("isEffective", segment[2] == 1);
                    detail.add(item);
                }
                JsonObject value = object("date", day.date.toString());
                value.add("detail", detail);
                days.add("day" + i, value);
            }
            return days;
        });
        http("getMonthly", (user, req) -> {
            JsonObject car = seen(req, user);
            LocalDate from, to;
            if (req.has("month")) {
                from = LocalDate.parse(req.get("month").getAsString() + "-01");
                to = from.plusMonths(1).minusDays(1);
            } else {
                from = LocalDate.parse(string(req, "start_day"));
                to = LocalDate.parse(string(req, "end_day"));
            }
            JsonArray workDays = new JsonArray(), fuelDays = new JsonArray(), averages = new JsonArray();
            Day total = new Day(car, null);
            for (LocalDate date = from; !date.isAfter(to) && !date.isAfter(LocalDate.now()); date = date.plusDays(1)) {
                Day day = new Day(car, date);
                if (day.work.isEmpty()) {
                    continue;
                }
                JsonArray detail = new JsonArray();
                day.work.forEach(segment -> detail.add(segment(segment)));
                JsonObject work = object("day", date.toString(), "work", String.valueOf(day.effective), "lazy",
                        String.valueOf(day.idle));
                work.add("detail", detail);
                workDays.add(work);
                fuelDays.add(object("day", date.toString(), "work", litres(day.fuelEffective), "lazy",
                        litres(day.fuelIdle)));
                averages.add(object("day", date.toString(), "average", day.average()));
                total.add(day);
            }
            JsonObject monthly = object("time", String.valueOf(total.effective + total.idle), "consume",
                    litres(total.fuelEffective + total.fuelIdle));
            monthly.add("workTime", total.workTime(workDays));
            monthly.add("fuelConsume", total.fuelConsume(fuelDays));
            monthly.add("averageData", averages);
            return monthly;
        });
        http("getFaultCode", (user, req) -> {
            JsonObject car = seen(req, user);
            return car.has("_faults") ? car.get("_faults") : new JsonArray();
        });
        http("addMaintain", (user, req) -> {
            JsonObject car = byId(string(req, "id"));
            if (car == null || !user.equals(owner(car)) && share(car, user) == null) {
                throw new IllegalArgumentException("机械不存在");
            }
            JsonObject record = object("operator", string(req, "operator"), "operator_at", string(req, "operator_at"),
                    "content", string(req, "content"), "reason", string(req, "reason"), "hour", string(req, "hour"));
            JsonArray photos = new JsonArray();
            if (req.has("file")) {
                for (JsonElement file : req.getAsJsonArray("file")) { // base64, or a data: URL of it
                    String text = file.getAsString();
                    int start = text.indexOf("base64,");
                    photos.add(Base64.getMimeDecoder().decode(text.substring(start < 0 ? 0 : start + 7)).length);
                }
            }
            record.add("photos", photos);
            maintenance.computeIfAbsent(string(car, "id"), id -> new ArrayList<>()).add(record);
            JsonArray reply = new JsonArray();
            reply.add(object("id", String.valueOf(ids.incrementAndGet())));
            return reply;
        });
    }

    /** An HTTP handler for a logged-in user: the request's session must be that user's. */
    private void http(String type, BiFunction<String, JsonObject, Object> handler) {
        server.httpHandlers.put(type, req -> {
            String user = req.get("user_id").getAsString();
            StandinServer.Session session = req.has("session")
                    ? server.sessions.get(req.get("session").getAsLong()) : null;
            if (session == null || !session.phone.equals(user)) {
                throw new IllegalStateException("请先登录");
            }
            synchronized (this) {
                return handler.apply(user, req);
            }
        });
    }

    private JsonObject bySn(String sn) {
        return sn == null || sn.isEmpty() ? null : find(terminals, "sn", sn);
    }

    private JsonObject byId(String id) {
        return find(terminals, "id", id);
    }

    /** The machine a request names: car_id holds its id or (where the app sends a box serial there) its sn. */
    private JsonObject named(JsonObject req) {
        JsonObject car = null;
        if (req.has("car_id")) {
            car = byId(req.get("car_id").getAsString());
            car = car != null ? car : bySn(req.get("car_id").getAsString());
        } else if (req.has("sn")) {
            car = bySn(req.get("sn").getAsString());
        }
        if (car == null) {
            throw new IllegalArgumentException("机械不存在");
        }
        return car;
    }

    private JsonObject seen(JsonObject req, String user) {
        JsonObject car = named(req);
        if (!visible(car, user)) {
            throw new IllegalArgumentException("机械不存在");
        }
        return car;
    }

    private JsonObject owned(JsonObject req, String user) {
        JsonObject car = named(req);
        if (!user.equals(owner(car))) {
            throw new IllegalArgumentException("只有机主可以操作");
        }
        return car;
    }

    private boolean visible(JsonObject car, String user) {
        JsonObject share = share(car, user);
        return user.equals(owner(car)) || share != null && share.get("state").getAsInt() == 2;
    }

    private static String owner(JsonObject entry) {
        return entry.get("owner").getAsString();
    }

    private static JsonObject share(JsonObject car, String user) {
        return car == null || !car.has("_shares") ? null : find(car.getAsJsonArray("_shares"), "user", user);
    }

    private JsonObject shareItem(JsonObject share) {
        String account = share.get("user").getAsString();
        StandinServer.User found = server.users.get(account);
        JsonObject item = object("headimg", "", "userAccount", account, "userId", account, "userName",
                found == null ? "" : found.nickname);
        item.add("state", share.get("state"));
        return item;
    }

    private JsonObject railItem(JsonObject rail, String type) {
        JsonObject item = object("id", string(rail, "id"), "type", type, "rail_name", string(rail, "rail_name"),
                "radius", string(rail, "radius"), "center", string(rail, "center"));
        item.addProperty("state", terminals.stream().anyMatch(car -> string(rail, "id").equals(string(car, "rail_id"))));
        item.add("location", rail.has("location") ? rail.get("location") : new JsonArray());
        return item;
    }

    private void unbindRail(JsonObject car) {
        car.remove("_rail");
        car.addProperty("rail_id", "");
    }

    /** A bound circle rail raises its warning when the machine is inside ("1", entering) or outside ("2", leaving). */
    private boolean railWarning(JsonObject car) {
        JsonObject bound = car.getAsJsonObject("_rail");
        JsonObject rail = bound == null ? null : find(rails, "id", bound.get("rail_id").getAsString());
        if (rail == null || !rail.has("center") || car.get("sn").getAsString().isEmpty()) {
            return false;
        }
        String[] center = string(rail, "center").split(",");
        double lat1 = Math.toRadians(Double.parseDouble(center[0]) / 1e6);
        double lat2 = Math.toRadians(car.get("latitude").getAsDouble() / 1e6);
        double dLon = Math.toRadians(Double.parseDouble(center[1]) / 1e6 - car.get("longitude").getAsDouble() / 1e6);
        double metres = 6371000 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        boolean inside = metres <= Double.parseDouble(string(rail, "radius")) * 1000;
        return "1".equals(string(bound, "rail_type")) == inside;
    }

    private void setModel(JsonObject car, String id) {
        for (String[] node : machineTypes) {
            if (node[0].equals(id) && node.length == 5) {
                String[] keys = {"mc_type1", "mc_type2", "mc_type3", "mc_module"};
                for (int i = 0; i < keys.length; i++) {
                    car.addProperty(keys[i], node[i + 1]);
                }
                return;
            }
        }
        throw new IllegalArgumentException("型号不存在");
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
        if (list != null) {
            for (JsonElement element : list) {
                if (value != null && value.equals(string(element.getAsJsonObject(), key))) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void copy(JsonObject from, String key, JsonObject to, String as) {
        if (from.has(key)) {
            to.add(as, from.get(key));
        }
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static int number(JsonObject object, String key) {
        try {
            return Integer.parseInt(string(object, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject object(String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static JsonObject segment(double[] segment) {
        return object("start", String.valueOf((long) segment[0]), "end", String.valueOf((long) segment[1]),
                "isEffective", segment[2] == 1 ? "1" : "0");
    }

    private static String litres(double litres) {
        return String.format(Locale.US, "%.1f", litres);
    }

    private static String level(double used) {
        return String.format(Locale.US, "%.1f", 100 - 100 * used / TANK);
    }

    private static LocalDate date(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** One machine's work on one date (or, with date null, the sum that add() collects). */
    private static class Day {
        final LocalDate date;
        final JsonObject car;
        final List<double[]> work = new ArrayList<>();
        long effective, idle;
        double fuelEffective, fuelIdle;

        Day(JsonObject car, LocalDate date) {
            this.car = car;
            this.date = date;
            boolean kept = date != null && car.has("_work") && !car.get("sn").getAsString().isEmpty()
                    && !date.isAfter(LocalDate.now()) && !date.isBefore(LocalDate.now().minusDays(number(car, "_since")));
            if (kept) {
                car.getAsJsonArray("_work").forEach(element -> {
                    JsonArray item = element.getAsJsonArray();
                    double[] segment = {item.get(0).getAsDouble(), item.get(1).getAsDouble(), item.get(2).getAsDouble(),
                            item.get(3).getAsDouble()};
                    work.add(segment);
                    if (segment[2] == 1) {
                        effective += (long) (segment[1] - segment[0]);
                        fuelEffective += segment[3];
                    } else {
                        idle += (long) (segment[1] - segment[0]);
                        fuelIdle += segment[3];
                    }
                });
            }
        }

        void add(Day day) {
            effective += day.effective;
            idle += day.idle;
            fuelEffective += day.fuelEffective;
            fuelIdle += day.fuelIdle;
        }

        long epoch(double secondOfDay) {
            return date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + (long) secondOfDay;
        }

        String time(double secondOfDay) {
            return Instant.ofEpochSecond(epoch(secondOfDay)).atZone(ZoneId.systemDefault()).format(TIME);
        }

        /** Litres an hour over the whole work, two decimals. */
        String average() {
            long seconds = effective + idle;
            return seconds == 0 ? "0" : String.format(Locale.US, "%.2f", (fuelEffective + fuelIdle) / (seconds / 3600.0));
        }

        /** The route's points (epoch seconds, lat, lon), spread evenly from the first start to the last end. */
        List<long[]> track() {
            List<long[]> points = new ArrayList<>();
            if (work.isEmpty() || !car.has("_route")) {
                return points;
            }
            JsonArray route = car.getAsJsonArray("_route");
            double start = work.get(0)[0], step = (work.get(work.size() - 1)[1] - start) / Math.max(1, route.size() - 1);
            for (int i = 0; i < route.size(); i++) {
                JsonArray point = route.get(i).getAsJsonArray();
                points.add(new long[]{epoch(start + i * step), point.get(0).getAsLong(), point.get(1).getAsLong()});
            }
            return points;
        }

        /** Readings every SAMPLE seconds while working or idling; the fuel level falls with the litres used. */
        List<JsonObject> samples() {
            List<JsonObject> samples = new ArrayList<>();
            double used = 0;
            for (double[] segment : work) {
                boolean working = segment[2] == 1;
                for (double t = segment[0]; t < segment[1]; t += SAMPLE) {
                    double done = used + segment[3] * (t - segment[0]) / (segment[1] - segment[0]);
                    int step = (int) (t / SAMPLE) % 5;
                    JsonObject sample = object("upload_time", time(t), "fuel_position", level(done),
                            "engine_rpm", String.valueOf((working ? 1800 : 850) + step * 20),
                            "oil_temperature", String.valueOf((working ? 62 : 50) + step),
                            "water_temperature", String.valueOf((working ? 80 : 72) + step),
                            "voltage", String.valueOf(27400 + step * 50),
                            "signal", String.valueOf(4 - step % 3)); // the app's levels 0 (none) to 4
                    sample.addProperty("segment", segment[0]);
                    samples.add(sample);
                }
                used += segment[3];
            }
            return samples;
        }

        JsonObject workTime(JsonArray detail) {
            JsonObject workTime = object("time", String.valueOf(effective + idle), "effectTime", String.valueOf(effective),
                    "lazyTime", String.valueOf(idle));
            workTime.add("detail", detail);
            return workTime;
        }

        JsonObject fuelConsume(JsonArray detail) {
            JsonObject fuel = object("total", litres(fuelEffective + fuelIdle), "work", litres(fuelEffective),
                    "lazy", litres(fuelIdle), "average", average());
            fuel.add("detail", detail);
            return fuel;
        }
    }
}
