// Stand-in for the solar monitoring server that GoodweAPIs calls: answers from a data file's records.
// Run: java stubs/server/MobileApiServer.java PORT DATAFILE
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MobileApiServer {
    static final Map<String, List<String>> FIELDS = Map.of(
            "user", List.of("userID", "userName", "password", "email", "roleType"),
            "station", List.of("stationId", "userName", "stationName", "latitude", "longitude", "capacity"),
            "device", List.of("sn", "stationId", "warrantyStart", "warrantyYears"),
            "power", List.of("stationId", "date", "time", "pac"),
            "energy", List.of("stationId", "date", "energy"),
            "version", List.of("softwareName", "version"),
            "maptype", List.of("mapType"));
    static final List<String> PUSH = List.of("ReceivePushInfo", "ReceivePushExceptionInfo", "ReceivePushDailyReportInfo");

    final List<Map<String, String>> records = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        MobileApiServer data = new MobileApiServer();
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                String[] f = line.trim().split("\\s+");
                data.add(f[0], Arrays.copyOfRange(f, 1, f.length));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Mobile/", data::handle);
        server.start();
        return server;
    }

    Map<String, String> add(String kind, String... values) {
        Map<String, String> r = new LinkedHashMap<>(Map.of("kind", kind));
        for (int i = 0; i < values.length; i++) {
            r.put(FIELDS.get(kind).get(i), values[i]);
        }
        if (kind.equals("user")) {
            r.put("language", "en");
            PUSH.forEach(key -> r.put(key, "1"));
        }
        records.add(r);
        return r;
    }

    List<Map<String, String>> all(String kind, String field, String value) {
        return records.stream().filter(r -> r.get("kind").equals(kind) && Objects.equals(r.get(field), value))
                .collect(Collectors.toList());
    }

    Map<String, String> one(String kind, String field, String value) {
        return all(kind, field, value).stream().findFirst()
                .orElseThrow(() -> new NoSuchElementException("no " + kind + " " + value));
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : Objects.toString(ex.getRequestURI().getRawQuery(), "").split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
        }
        String body;
        try {
            body = answer(ex.getRequestURI().getPath().replace("/Mobile/", ""), p);
        } catch (RuntimeException e) {
            body = json(Map.of("error", String.valueOf(e.getMessage())));
        }
        byte[] bytes = body.getBytes(UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    String answer(String endpoint, Map<String, String> p) {
        String stationId = p.get("stationId");
        String date = p.get("date");
        String key = endpoint.replace("SetPushConfigurationFor", "");
        if (PUSH.contains(key)) {
            one("user", "userID", p.get("UserId")).put(key, p.get(key));
            return json(Map.of("result", "ok"));
        }
        switch (endpoint) {
            case "LoginForNotification": {
                Map<String, String> u = all("user", "userName", p.get("username")).stream().findFirst().orElse(null);
                if (u == null) {
                    return json(Map.of("loginFlag", "1"));
                } else if (!u.get("password").equals(p.get("password"))) {
                    return json(Map.of("loginFlag", "2"));
                }
                return json(Map.of("loginFlag", "0", "userID", u.get("userID"), "roleType", u.get("roleType")));
            }
            case "GetMyPowerStationByUser":
                return list(all("station", "userName", p.get("userName")), "stationId", "stationName", "capacity");
            case "GetMapData":
                return list(all("station", "userName", p.get("username")), "stationName", "latitude", "longitude");
            case "GetMapDataByStationId":
                return json(pick(one("station", "stationId", stationId), "stationName", "latitude", "longitude"));
            case "GetMapType":
                return json(pick(one("maptype", "kind", "maptype"), "mapType"));
            case "GetMyPowerStationById": {
                Map<String, Object> s = pick(one("station", "stationId", stationId), "stationId", "stationName", "capacity");
                s.put("deviceCount", all("device", "stationId", stationId).size());
                s.put("totalEnergy", energy(stationId, "", 0).getOrDefault("", 0.0));
                return json(s);
            }
            case "GetPacLineChart": {
                List<Map<String, String>> points = all("power", "stationId", stationId);
                points.removeIf(r -> !r.get("date").equals(date));
                points.sort(Comparator.comparing(r -> r.get("time")));
                return list(points, "time", "pac");
            }
            case "GetEDayForMobile":
                return json(Map.of("eday", energy(stationId, date, 10).getOrDefault(date, 0.0)));
            case "GetPowerBarChart": {
                int type = Integer.parseInt(p.get("queryType"));
                Map<String, Double> bars = energy(stationId, date.substring(0, new int[]{7, 4, 0}[type]), new int[]{10, 7, 4}[type]);
                return bars.entrySet().stream().map(e -> json(Map.of("label", e.getKey(), "energy", e.getValue())))
                        .collect(Collectors.toList()).toString();
            }
            case "GetMyDeviceListById":
                return list(all("device", "stationId", stationId), "sn");
            case "QueryWarrantyMessageForSN": {
                Map<String, String> d = one("device", "sn", p.get("sn"));
                Map<String, Object> w = pick(d, "sn", "warrantyStart");
                w.put("warrantyEnd", LocalDate.parse(d.get("warrantyStart")).plusYears(Long.parseLong(d.get("warrantyYears"))).toString());
                return json(w);
            }
            case "GetUserDetail":
                return json(pick(one("user", "userID", p.get("UserId")), "userName", "email", "language"));
            case "UpdateUserDetail": {
                Map<String, String> u = one("user", "userID", p.get("UserId"));
                all("station", "userName", u.get("userName")).forEach(s -> s.put("userName", p.get("UserName")));
                for (String f : List.of("UserName", "Password", "Email", "Language")) {
                    u.put(Character.toLowerCase(f.charAt(0)) + f.substring(1), p.get(f));
                }
                return json(Map.of("result", "ok"));
            }
            case "OneClickRegister": {
                // the new user is named by the barcode and signs in with it as the first password
                String sn = unregistered(p.get("BarCodeInfo"));
                Map<String, String> u = add("user", UUID.randomUUID().toString(), sn, sn, "", "0");
                u.put("language", p.get("Language"));
                return register(u, sn, p);
            }
            case "CreatePowerStation":
                return register(one("user", "userID", p.get("UserId")), unregistered(p.get("BarCodeInfo")), p);
            case "AddDevice":
                add("device", unregistered(p.get("BarCodeInfo")), one("station", "stationId", stationId).get("stationId"),
                        LocalDate.now().toString(), "5");
                return json(Map.of("stationId", stationId, "sn", p.get("BarCodeInfo")));
            case "GetPushConfiguration":
                return json(pick(one("user", "userID", p.get("UserId")), PUSH.toArray(new String[0])));
            case "GetNewSoftwareVersion":
                return json(pick(one("version", "softwareName", p.get("softwareName")), "softwareName", "version"));
            default:
                throw new NoSuchElementException("no endpoint " + endpoint);
        }
    }

    // a new station of the user, at the given place, holding the barcode's device
    String register(Map<String, String> u, String sn, Map<String, String> p) {
        String stationId = UUID.randomUUID().toString();
        add("station", stationId, u.get("userName"), sn, p.get("Latitude"), p.get("Longitude"), "0");
        add("device", sn, stationId, LocalDate.now().toString(), "5");
        return json(Map.of("userID", u.get("userID"), "stationId", stationId, "sn", sn));
    }

    String unregistered(String sn) {
        if (!all("device", "sn", sn).isEmpty()) {
            throw new IllegalStateException("device " + sn + " is already registered");
        }
        return sn;
    }

    // the station's energy on dates starting with prefix, summed per the first labelLength characters of the date
    Map<String, Double> energy(String stationId, String prefix, int labelLength) {
        Map<String, Double> sums = new TreeMap<>();
        for (Map<String, String> r : all("energy", "stationId", stationId)) {
            if (r.get("date").startsWith(prefix)) {
                sums.merge(r.get("date").substring(0, labelLength), Double.valueOf(r.get("energy")), Double::sum);
            }
        }
        return sums;
    }

    static Map<String, Object> pick(Map<String, String> r, String... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : fields) {
            m.put(f, r.get(f));
        }
        return m;
    }

    static String list(List<Map<String, String>> rs, String... fields) {
        return rs.stream().map(r -> json(pick(r, fields))).collect(Collectors.toList()).toString();
    }

    // strings are quoted, numbers written as they are
    static String json(Map<String, ?> m) {
        return m.entrySet().stream().map(e -> quote(e.getKey()) + ":"
                + (e.getValue() instanceof Number ? e.getValue() : quote(e.getValue())))
                .collect(Collectors.joining(",", "{", "}"));
    }

    static String quote(Object value) {
        return value == null ? "null" : '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
