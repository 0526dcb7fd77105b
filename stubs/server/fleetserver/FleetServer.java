// Stand-in for the fleet server: a small HTTP server on 127.0.0.1 that answers every call of the
// app's network/ServerApi (and the plain file download of AppUpdateManager) from the made-up fleet
// in fleet-data.json. Answers are the app's bean.Response envelope {code, data, message, total},
// always with HTTP status 200: code 200 is success, any other code is a refusal with a message.
// Passwords, tokens and the users' checked alarm types live in memory; the data file is only read.
// Run: java -cp <classes>:<gson jar> fleetserver.FleetServer <port> <path to fleet-data.json>
package fleetserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * At construction it indexes every org of the tree by id, copies each user's checked alarm types
 * into a mutable set and flattens the alarm groups into a table from type code to [source name,
 * type name], then starts the listener on a cached thread pool. Each request passes through
 * handle: paths under /download/ and /media/ are answered with generated content and need no
 * token, other calls may first be failed by fail, and the rest go to route under the server's
 * lock, which the accessors such as advices, calls and checkedAlarmTypes also hold. A Refusal
 * thrown anywhere below route becomes an envelope with its code, and any other runtime error
 * becomes code 500. The at method turns each minutesAgo into epoch milliseconds counted back from
 * startMinute, so a stored 90 means ninety minutes before the minute the server started, and it
 * gives the same date for as long as the server runs.
 */
public class FleetServer {
    private static final int OK = 200;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final FleetData data;
    private final long startMinute;     // start-up time floored to the minute; "minutesAgo" counts from here
    private final Map<Long, FleetData.Org> orgsById = new HashMap<>();
    private final Map<String, FleetData.User> usersByToken = new HashMap<>();
    private final Map<String, Set<String>> checkedTypes = new HashMap<>();
    private final Map<String, String[]> alarmTypes = new LinkedHashMap<>();  // code -> [source name, type name]
    private final List<String> advices = new ArrayList<>();
    private final List<Map<String, String>> alarmTexts = new ArrayList<>();
    private final List<Map<String, String>> controlCommands = new ArrayList<>();
    private final Map<String, Integer> calls = new HashMap<>();  // "GET /app/alarm/list" -> times received
    private final Map<String, Integer> failures = new HashMap<>();  // call prefix -> requests still to fail

    /** A refusal: answered as the envelope with this code and message. */
    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private FleetServer(int port, FleetData data) throws IOException {
        this.data = data;
        this.startMinute = System.currentTimeMillis() / 60000 * 60000;
        for (FleetData.Org org : data.orgs) indexOrgs(org);
        for (FleetData.User user : data.users) checkedTypes.put(user.username, new LinkedHashSet<>(user.checkedAlarmTypes));
        for (FleetData.AlarmGroup group : data.alarmGroups) {
            for (String[] type : group.types) alarmTypes.put(type[0], new String[] {group.alarmSourceName, type[1]});
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) with the fleet in dataFile. */
    public static FleetServer start(int port, File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            return new FleetServer(port, GSON.fromJson(reader, FleetData.class));
        }
    }

    public static void main(String[] args) throws IOException {
        FleetServer fleetServer = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Fleet server stand-in at " + fleetServer.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Texts received by app/account/advise, in order. */
    public synchronized List<String> advices() {
        return new ArrayList<>(advices);
    }

    /** Bodies received by app/alarm/text: keys alarmId and messageContext. */
    public synchronized List<Map<String, String>> alarmTexts() {
        return new ArrayList<>(alarmTexts);
    }

    /** Query parameters of each video/record/control call, in order. */
    public synchronized List<Map<String, String>> controlCommands() {
        return new ArrayList<>(controlCommands);
    }

    /** How many times a call, as "GET /app/alarm/list", has been received. */
    public synchronized int calls(String call) {
        return calls.getOrDefault(call, 0);
    }

    /** Answers the next [times] calls starting with [callPrefix], as "GET /video/live", with HTTP 500 (a download: cut short). */
    public synchronized void fail(String callPrefix, int times) {
        failures.put(callPrefix, times);
    }

    /** The alarm types the user has checked (app/alarm/config), or null for an unknown user. */
    public synchronized Set<String> checkedAlarmTypes(String username) {
        Set<String> types = checkedTypes.get(username);
        return types == null ? null : new LinkedHashSet<>(types);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/download/") || path.startsWith("/media/")) {
                serveFile(exchange, path);
                return;
            }
            if (failing(exchange.getRequestMethod() + " " + path)) {
                send(exchange, 500, "text/plain", "failed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> envelope;
            try {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                synchronized (this) {
                    envelope = route(exchange.getRequestMethod(), path, query, body, token);
                }
            } catch (Refusal refusal) {
                envelope = envelope(refusal.code, null, refusal.getMessage(), 0);
            } catch (RuntimeException e) {
                envelope = envelope(500, null, "服务器内部错误：" + e, 0);
            }
            send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized boolean failing(String call) {
        for (Map.Entry<String, Integer> failure : failures.entrySet()) {
            if (call.startsWith(failure.getKey()) && failure.getValue() > 0) {
                failure.setValue(failure.getValue() - 1);
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> route(String method, String path, Map<String, String> q, String body, String token) {
        String call = method + " " + path;
        calls.merge(call, 1, Integer::sum);
        if (call.equals("POST /app/account/login")) return login(json(body));
        FleetData.User user = token == null ? null : usersByToken.get(token);
        if (user == null) throw new Refusal(401, "未登录或登录已失效，请重新登录");

        if (call.equals("POST /app/account/logout")) {
            usersByToken.remove(token);
            return ok(null);
        }
        if (call.equals("PUT /app/account/change-password")) return changePassword(user, json(body));
        if (call.equals("PUT /app/account/advise")) {
            advices.add(string(json(body), "content"));
            return ok(null);
        }
        if (call.equals("GET /app/monitor/org-list")) {
            List<Object> tree = new ArrayList<>();
            for (FleetData.Org org : data.orgs) tree.add(orgNode(org, null, 0));
            return ok(tree);
        }
        // searchCar's path carries the plate as its last segment
        if (method.equals("GET") && path.startsWith("/app/monitor/vehicle/")) return searchCar(path.substring("/app/monitor/vehicle/".length()), q);
        if (call.startsWith("GET /app/monitor/vehicle-info/")) return ok(carDetails(vehicle(idAt(path))));
        if (call.startsWith("GET /app/monitor/vehicle-location/")) return ok(carLocation(vehicle(idAt(path))));
        if (call.equals("GET /app/monitor/map-point")) return mapPoint(q);
        if (call.startsWith("GET /app/monitor/track/")) return track(vehicle(idAt(path)), q);
        if (call.startsWith("GET /app/monitor/realtime-monitor/")) return ok(liveInfo(vehicle(idAt(path))));
        if (call.equals("GET /video/live")) return liveUrl(q);
        if (call.equals("GET /video/record/inquiry")) return recordings(q);
        if (call.equals("GET /video/record")) return recordingUrl(q);
        if (call.equals("GET /video/record/control")) {
            controlCommands.add(new LinkedHashMap<>(q));
            return ok("控制指令已下发");
        }
        if (call.equals("GET /app/alarm/list")) return alarmList(q);
        if (call.equals("GET /app/alarm/detail")) return ok(alarmDetails(alarmByIdentity(param(q, "alarmIdentityNo"))));
        if (call.equals("POST /app/alarm/text")) return alarmText(json(body));
        if (call.equals("GET /app/alarm/show/config")) return ok(alarmConfig(user));
        if (call.equals("PUT /app/alarm/config")) return setAlarmConfig(user, param(q, "alarmType"));
        throw new Refusal(404, "接口不存在：" + call);
    }

    // ---- account ----

    private Map<String, Object> login(JsonObject body) {
        String username = string(body, "username");
        for (FleetData.User user : data.users) {
            if (user.username.equals(username) && user.password.equals(string(body, "password"))
                    && user.companyNo.equals(string(body, "companyNo"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                usersByToken.put(token, user);
                return ok(map("companyName", data.companyName, "companyNo", user.companyNo, "id", user.id,
                        "orgName", user.orgName, "realName", user.realName, "roleId", user.roleId,
                        "roleName", user.roleName, "roleType", user.roleType, "token", token));
            }
        }
        throw new Refusal(401, "用户名、密码或企业编号错误");
    }

    private Map<String, Object> changePassword(FleetData.User user, JsonObject body) {
        if (!user.password.equals(string(body, "originalPassword"))) throw new Refusal(400, "原密码错误");
        String newPassword = string(body, "newPassword");
        if (newPassword == null || newPassword.isEmpty()) throw new Refusal(400, "新密码不能为空");
        user.password = newPassword;
        return ok(null);
    }

    // ---- vehicles ----

    private void indexOrgs(FleetData.Org org) {
        orgsById.put(org.id, org);
        for (FleetData.Org child : org.children) indexOrgs(child);
    }

    private Map<String, Object> orgNode(FleetData.Org org, FleetData.Org parent, int level) {
        List<Object> children = new ArrayList<>();
        for (FleetData.Org child : org.children) children.add(orgNode(child, org, level + 1));
        List<Object> vehicleList = new ArrayList<>();
        for (FleetData.Vehicle v : data.vehicles) {
            if (v.orgId == org.id) {
                vehicleList.add(map("vehicleNo", v.vehicleNo, "vehicleStatus", status(v),
                        "existLocation", v.location != null, "vehicleId", v.id, "orgId", v.orgId));
            }
        }
        List<FleetData.Vehicle> all = new ArrayList<>();
        collectVehicles(org, all);
        int online = 0;
        for (FleetData.Vehicle v : all) online += status(v);
        return map("children", children, "id", String.valueOf(org.id), "onlineCount", online,
                "parentOrgId", parent == null ? null : String.valueOf(parent.id),
                "parentOrgName", parent == null ? null : parent.name, "text", org.name,
                "totalCount", all.size(), "levelType", level, "vehicleList", vehicleList);
    }

    private void collectVehicles(FleetData.Org org, List<FleetData.Vehicle> into) {
        for (FleetData.Vehicle v : data.vehicles) if (v.orgId == org.id) into.add(v);
        for (FleetData.Org child : org.children) collectVehicles(child, into);
    }

    private Map<String, Object> searchCar(String vehicleNo, Map<String, String> q) {
        String plate = vehicleNo.toUpperCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (FleetData.Vehicle v : data.vehicles) {
            if (v.vehicleNo.toUpperCase(Locale.ROOT).contains(plate)) found.add(carInfo(v));
        }
        return page(found, intParam(q, "current"), intParam(q, "size"));
    }

    private Map<String, Object> carInfo(FleetData.Vehicle v) {
        return map("bdLatitude", v.location == null ? 0.0 : v.location.lat,
                "bdLongitude", v.location == null ? 0.0 : v.location.lng,
                "vehicleId", v.id, "vehicleNo", v.vehicleNo, "vehicleStatus", status(v));
    }

    private Map<String, Object> carDetails(FleetData.Vehicle v) {
        FleetData.Location loc = v.location;
        return map("alarmTypeLevel", latestAlarm(v), "engineNo", v.engineNo, "facilityNo", v.facilityNo,
                "height", loc == null ? null : loc.height,
                "latitude", loc == null ? null : String.valueOf(loc.lat),
                "longitude", loc == null ? null : String.valueOf(loc.lng),
                "orgName", orgsById.get(v.orgId).name, "sim", v.sim, "speed", loc == null ? null : loc.speed,
                "totalMileage", v.totalMileage, "vehicleNo", v.vehicleNo, "vehiclePlateColor", v.plateColorName);
    }

    /** A vehicle that never reported a position answers success with no data. */
    private Map<String, Object> carLocation(FleetData.Vehicle v) {
        FleetData.Location loc = v.location;
        if (loc == null) return null;
        return map("alarmTypeLevel", latestAlarm(v), "bdLatitude", loc.lat, "bdLongitude", loc.lng,
                "currDayMileage", loc.dayMileage, "channelList", v.channels, "location", loc.address,
                "locationDatetime", time(loc.minutesAgo), "orgName", orgsById.get(v.orgId).name,
                "speed", loc.speed, "vehicleId", v.id, "vehicleNo", v.vehicleNo, "vehicleStatus", status(v));
    }

    // The app sends the map centre converted to WGS-84 (MapManager -> MapCalculator.convertToWGS84),
    // while the data holds BD09LL positions; each position is converted BD09LL -> GCJ-02 -> WGS-84
    // before the haversine distance is compared with the radius.
    private Map<String, Object> mapPoint(Map<String, String> q) {
        double lat = doubleParam(q, "latitude");
        double lng = doubleParam(q, "longitude");
        int radius = intParam(q, "radius");
        List<Object> cars = new ArrayList<>();
        for (FleetData.Vehicle v : data.vehicles) {
            if (v.location == null) continue;
            double[] wgs = bd09ToWgs84(v.location.lat, v.location.lng);
            if (distance(lat, lng, wgs[0], wgs[1]) <= radius) cars.add(carInfo(v));
        }
        return ok(cars);
    }

    private Map<String, Object> track(FleetData.Vehicle v, Map<String, String> q) {
        long start = timeParam(q, "startTime");
        long end = timeParam(q, "endTime");
        List<double[]> points = new ArrayList<>(v.track);
        points.sort(Comparator.comparingDouble(p -> -p[0]));
        List<Object> result = new ArrayList<>();
        for (double[] p : points) {
            long at = at((int) p[0]);
            if (at >= start && at <= end) result.add(map("bdLatitude", p[1], "bdLongitude", p[2]));
        }
        return ok(result);
    }

    private Map<String, Object> liveInfo(FleetData.Vehicle v) {
        FleetData.Location loc = v.location;
        return map("alarmTypeLevel", latestAlarm(v), "channelList", v.channels,
                "location", loc == null ? null : loc.address, "locationDatetime", loc == null ? null : time(loc.minutesAgo),
                "vehicleId", v.id, "vehicleNo", v.vehicleNo, "vehicleStatus", status(v));
    }

    private static int status(FleetData.Vehicle v) {
        return v.online ? 1 : 0;
    }

    // ---- video ----

    private Map<String, Object> liveUrl(Map<String, String> q) {
        FleetData.Vehicle v = vehicle(longParam(q, "vehicleId"));
        long channelId = longParam(q, "channelId");
        boolean known = false;
        for (FleetData.Channel channel : v.channels) known |= channel.channelId == channelId;
        if (!known) throw new Refusal(404, "车辆" + v.vehicleNo + "没有通道" + channelId);
        if (!v.online) throw new Refusal(400, "车辆" + v.vehicleNo + "不在线");
        return ok(map("channelId", channelId, "url", baseUrl() + "media/live/" + v.id + "/" + channelId,
                "vehicleNo", v.vehicleNo));
    }

    /** channelId 0 and codeStreamType 0 mean all (VideoFilter); a recording matches if it overlaps the range. */
    private Map<String, Object> recordings(Map<String, String> q) {
        FleetData.Vehicle v = vehicle(longParam(q, "vehicleId"));
        long channelId = longParam(q, "channelId");
        int stream = intParam(q, "codeStreamType");
        long start = timeParam(q, "startTime");
        long end = timeParam(q, "endTime");
        List<FleetData.Recording> found = new ArrayList<>();
        for (FleetData.Recording r : v.recordings) {
            long from = at(r.startMinutesAgo);
            long to = from + r.minutes * 60000L;
            if ((channelId == 0 || r.channelId == channelId) && (stream == 0 || r.codeStreamType == stream)
                    && from <= end && to >= start) found.add(r);
        }
        found.sort(Comparator.comparingInt((FleetData.Recording r) -> -r.startMinutesAgo).thenComparingLong(r -> r.channelId));
        List<Object> result = new ArrayList<>();
        for (FleetData.Recording r : found) {
            result.add(map("channelId", r.channelId, "codeStreamType", r.codeStreamType,
                    "codeStreamTypeValue", r.codeStreamType == 1 ? "主码流" : "子码流",
                    "endTime", time(r.startMinutesAgo - r.minutes), "fileSize", r.minutes * 15360,
                    "startTime", time(r.startMinutesAgo), "storageType", r.storageType,
                    "storageTypeValue", r.storageType == 1 ? "主存储器" : "灾备存储器",
                    "vehicleNo", v.vehicleNo, "vehicleId", v.id));
        }
        return ok(result);
    }

    private Map<String, Object> recordingUrl(Map<String, String> q) {
        FleetData.Vehicle v = vehicle(longParam(q, "vehicleId"));
        long channelId = longParam(q, "channelId");
        long start = timeParam(q, "startTime");
        long end = timeParam(q, "endTime");
        for (FleetData.Recording r : v.recordings) {
            long from = at(r.startMinutesAgo);
            if (r.channelId == channelId && from == start && from + r.minutes * 60000L == end) {
                String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(from));
                return ok(map("channelId", channelId,
                        "url", baseUrl() + "media/record/" + v.id + "/" + channelId + "/" + name + ".mp4",
                        "vehicleNo", v.vehicleNo));
            }
        }
        throw new Refusal(404, "未找到该时段的录像");
    }

    // ---- alarms ----

    private Map<String, Object> alarmList(Map<String, String> q) {
        Integer source = q.containsKey("alarmSource") ? intParam(q, "alarmSource") : null;
        String plate = q.containsKey("vehicleNo") ? q.get("vehicleNo").toUpperCase(Locale.ROOT) : "";
        long start = q.containsKey("startTime") ? timeParam(q, "startTime") : Long.MIN_VALUE;
        long end = q.containsKey("endTime") ? timeParam(q, "endTime") : Long.MAX_VALUE;
        List<FleetData.Alarm> found = new ArrayList<>();
        for (FleetData.Alarm a : data.alarms) {
            long at = at(a.minutesAgo);
            if ((source == null || a.alarmSource == source)
                    && vehicle(a.vehicleId).vehicleNo.toUpperCase(Locale.ROOT).contains(plate)
                    && at >= start && at <= end) found.add(a);
        }
        found.sort(Comparator.comparingInt(a -> a.minutesAgo));
        List<Object> messages = new ArrayList<>();
        for (FleetData.Alarm a : found) messages.add(alarmMessage(a));
        return page(messages, intParam(q, "current"), intParam(q, "size"));
    }

    private Map<String, Object> alarmMessage(FleetData.Alarm a) {
        FleetData.Vehicle v = vehicle(a.vehicleId);
        List<Object> files = new ArrayList<>();
        for (FleetData.Accessory acc : a.accessories) {
            files.add(map("alarmNo", a.alarmNo, "multimediaDatetime", time(a.minutesAgo),
                    "multimediaType", acc.type, "url", accessoryUrl(a, acc)));
        }
        return map("accessoryOutDTO", files, "alarmDatetime", time(a.minutesAgo),
                "alarmIdentityNo", a.alarmIdentityNo, "alarmNo", a.alarmNo,
                "alarmSource", String.valueOf(a.alarmSource), "alarmTypeLevel", levelName(a),
                "alarmTypeLevelValue", typeLevel(a), "latitude", String.valueOf(a.lat),
                "longitude", String.valueOf(a.lng), "orgName", orgsById.get(v.orgId).name, "vehicleNo", v.vehicleNo);
    }

    private FleetData.Alarm alarmByIdentity(String identityNo) {
        for (FleetData.Alarm a : data.alarms) if (a.alarmIdentityNo.equals(identityNo)) return a;
        throw new Refusal(404, "报警不存在：" + identityNo);
    }

    private Map<String, Object> alarmDetails(FleetData.Alarm a) {
        FleetData.Vehicle v = vehicle(a.vehicleId);
        List<Object> files = new ArrayList<>();
        int index = 0;
        for (FleetData.Accessory acc : a.accessories) {
            files.add(map("alarmNo", a.alarmNo, "multimediaDatetime", time(a.minutesAgo),
                    "multimediaFormat", acc.format, "multimediaIdentify", a.alarmNo + "-" + ++index,
                    "multimediaType", acc.type, "url", accessoryUrl(a, acc)));
        }
        String processByName = null;
        for (FleetData.User user : data.users) if (user.id == a.processBy) processByName = user.realName;
        return map("address", a.address, "addressEnd", a.addressEnd, "alarmDatetime", time(a.minutesAgo),
                "alarmDatetimeEnd", time(a.minutesAgo - a.minutes), "alarmSource", a.alarmSource,
                "alarmSourceValue", alarmTypes.get(String.valueOf(a.alarmType))[0], "alarmType", a.alarmType,
                "alarmTypeValue", typeLevel(a), "companyName", data.companyName, "driverName", v.driverName,
                "latitude", a.lat, "longitude", a.lng, "orgName", orgsById.get(v.orgId).name,
                "processBy", a.processBy, "processByName", processByName,
                "processDatetime", a.processBy == 0 ? null : time(a.minutesAgo - a.processMinutes),
                "speed", a.speed, "speedEnd", a.speedEnd, "vehicleId", v.id, "vehicleNo", v.vehicleNo,
                "vehiclePlateColor", v.plateColor, "vehiclePlateColorValue", v.plateColorName,
                "vehicleStatus", status(v), "id", a.id, "accessoryOutVOList", files);
    }

    private Map<String, Object> alarmText(JsonObject body) {
        String alarmId = string(body, "alarmId");
        boolean known = false;
        for (FleetData.Alarm a : data.alarms) known |= String.valueOf(a.id).equals(alarmId);
        if (!known) throw new Refusal(404, "报警不存在：" + alarmId);
        Map<String, String> text = new LinkedHashMap<>();
        text.put("alarmId", alarmId);
        text.put("messageContext", string(body, "messageContext"));
        alarmTexts.add(text);
        return ok(null);
    }

    private String accessoryUrl(FleetData.Alarm a, FleetData.Accessory acc) {
        return baseUrl() + "media/alarm/" + a.alarmNo + "/" + acc.file;
    }

    private static String levelName(FleetData.Alarm a) {
        return a.level == 1 ? "一级" : "二级";
    }

    private String typeLevel(FleetData.Alarm a) {
        return alarmTypes.get(String.valueOf(a.alarmType))[1] + "（" + levelName(a) + "）";
    }

    /** The vehicle's newest alarm as "type（level）", or null. */
    private String latestAlarm(FleetData.Vehicle v) {
        FleetData.Alarm latest = null;
        for (FleetData.Alarm a : data.alarms) {
            if (a.vehicleId == v.id && (latest == null || a.minutesAgo < latest.minutesAgo)) latest = a;
        }
        return latest == null ? null : typeLevel(latest);
    }

    /** Groups (level 0) with their types (level 1); checked is 1/0 per type and 1/2/0 (all/some/none) per group. */
    private List<Object> alarmConfig(FleetData.User user) {
        Set<String> checked = checkedTypes.get(user.username);
        List<Object> groups = new ArrayList<>();
        for (FleetData.AlarmGroup group : data.alarmGroups) {
            List<Object> types = new ArrayList<>();
            int on = 0;
            for (String[] type : group.types) {
                int isChecked = checked.contains(type[0]) ? 1 : 0;
                on += isChecked;
                types.add(map("alarmSource", group.alarmSource, "alarmSourceName", group.alarmSourceName,
                        "alarmTypeList", null, "alarmType", type[0], "alarmTypeName", type[1],
                        "checked", isChecked, "userDefinedValue", "", "id", Long.parseLong(type[0])));
            }
            groups.add(map("alarmSource", group.alarmSource, "alarmSourceName", group.alarmSourceName,
                    "alarmTypeList", types, "alarmType", null, "alarmTypeName", null,
                    "checked", on == 0 ? 0 : on == types.size() ? 1 : 2, "userDefinedValue", "", "id", group.alarmSource));
        }
        return groups;
    }

    private Map<String, Object> setAlarmConfig(FleetData.User user, String alarmType) {
        Set<String> types = new LinkedHashSet<>();
        for (String type : alarmType.split(",")) {
            type = type.trim();
            if (type.isEmpty()) continue;
            if (!alarmTypes.containsKey(type)) throw new Refusal(400, "未知的报警类型：" + type);
            types.add(type);
        }
        checkedTypes.put(user.username, types);
        return ok(types.size());
    }

    // ---- files: the update package (AppUpdateManager) and the media URLs handed out above ----

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/download/")) {
            String name = path.substring("/download/".length());
            for (FleetData.Download download : data.downloads) {
                if (download.name.equals(name)) {
                    byte[] bytes = new byte[download.size];
                    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + name.length());
                    if (failing("GET " + path)) {  // cut short: the full length is announced, half is sent
                        exchange.sendResponseHeaders(200, bytes.length);
                        exchange.getResponseBody().write(bytes, 0, bytes.length / 2);
                        exchange.getResponseBody().flush();
                        return;
                    }
                    send(exchange, 200, "application/vnd.android.package-archive", bytes);
                    return;
                }
            }
            send(exchange, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(path.hashCode() & 0xffffff));
            g.fillRect(0, 0, 160, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(exchange, 200, "image/png", out.toByteArray());
        } else {
            byte[] bytes = new byte[4096];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i ^ path.length());
            send(exchange, 200, "video/mp4", bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object data) {
        return envelope(OK, data, "操作成功", 0);
    }

    private static Map<String, Object> envelope(int code, Object data, String message, long total) {
        return map("code", code, "data", data, "message", message, "total", total);
    }

    /** One page (current is 1-based) as the app's SearchCarRes / AlarmListRes. */
    private static Map<String, Object> page(List<Object> all, int current, int size) {
        if (current < 1 || size < 1) throw new Refusal(400, "分页参数错误");
        int from = Math.min((current - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        Map<String, Object> page = map("current", current, "data", new ArrayList<>(all.subList(from, to)),
                "pages", (all.size() + size - 1) / size, "size", size, "total", all.size());
        return envelope(OK, page, "操作成功", all.size());
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private FleetData.Vehicle vehicle(long id) {
        for (FleetData.Vehicle v : data.vehicles) if (v.id == id) return v;
        throw new Refusal(404, "车辆不存在：" + id);
    }

    private long at(int minutesAgo) {
        return startMinute - minutesAgo * 60000L;
    }

    private String time(int minutesAgo) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(at(minutesAgo)));
    }

    private static long idAt(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "车辆ID格式错误：" + id);
        }
    }

    private static String param(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) throw new Refusal(400, "缺少参数：" + name);
        return value;
    }

    private static int intParam(Map<String, String> q, String name) {
        return (int) longParam(q, name);
    }

    private static long longParam(Map<String, String> q, String name) {
        try {
            return Long.parseLong(param(q, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, "参数格式错误：" + name);
        }
    }

    private static double doubleParam(Map<String, String> q, String name) {
        try {
            return Double.parseDouble(param(q, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, "参数格式错误：" + name);
        }
    }

    private static long timeParam(Map<String, String> q, String name) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(param(q, name)).getTime();
        } catch (ParseException e) {
            throw new Refusal(400, "时间格式错误（应为" + TIME_FORMAT + "）：" + name);
        }
    }

    private static JsonObject json(String body) {
        JsonObject object;
        try {
            object = GSON.fromJson(body, JsonObject.class);
        } catch (RuntimeException e) {
            throw new Refusal(400, "请求体格式错误");
        }
        if (object == null) throw new Refusal(400, "请求体不能为空");
        return object;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Haversine distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** BD09LL -> GCJ-02 (the standard BD09 formula), then GCJ-02 -> WGS-84 by subtracting the GCJ-02 offset there. */
    private static double[] bd09ToWgs84(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
        double gcjLat = z * Math.sin(theta);
        double gcjLng = z * Math.cos(theta);
        double[] offset = gcj02Offset(gcjLat, gcjLng);
        return new double[] {gcjLat - offset[0], gcjLng - offset[1]};
    }

    /** The GCJ-02 shift (degrees of latitude, longitude) at a point in China. */
    private static double[] gcj02Offset(double lat, double lng) {
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lng - 105.0;
        double y = lat - 35.0;
        double pi = Math.PI;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * pi;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        return new double[] {
                dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * pi),
                dLng * 180.0 / (a / sqrtMagic * Math.cos(radLat) * pi)};
    }
}
