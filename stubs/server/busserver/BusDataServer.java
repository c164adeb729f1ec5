/*
 * Stand-in for the operator's bus data server, which can't be had here. JDK only. It answers the
 * app's three calls from the timetable and fare table beside it (timetable.txt, fares.txt), over the
 * ids of the bundled preloaded database:
 *   GET /trips?originZone&destinationZone&originStop&destinationStop&date=yyyy-MM-dd&overflow[&line]
 *   GET /prices?originZone&destinationZone&firstLine&secondLine&overflowZone (JSON)
 *   GET /prices.xml?originZone&destinationZone&line (XML, one leg)
 * An unknown zone, stop or line gives 404, a malformed request 400.
 * Start it with: java -cp target/test-classes busserver.BusDataServer [port] [data folder]
 */
package busserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BusDataServer {

    /** One run of a line: its stops in order, with the time at each. */
    private static class Service {
        int line;
        boolean inbound;
        String days;
        int[] stops;
        String[] times;
        String notes;

        int find(int zone, int stop, int from) {
            for (int i = from; i < stops.length; i++) {
                if (stop > 0 ? stops[i] == stop : zoneOf.get(stops[i]) == zone) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A found trip: one leg, or two with the change at the first leg's last stop. */
    private static class Found {
        Service first, second;
        int from, change, secondFrom, to;

        String start() {
            return first.times[from];
        }

        String end() {
            return second == null ? first.times[to] : second.times[to];
        }
    }

    private static final Map<Integer, Integer> zoneOf = new HashMap<>();
    private static final Map<Integer, String> codeOf = new HashMap<>();
    private static final Map<Integer, Integer> operatorOf = new HashMap<>();
    private static final List<Service> services = new ArrayList<>();
    private static final Map<String, Double> fares = new HashMap<>();

    private final HttpServer server;

    private BusDataServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        BusDataServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, Paths.get(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("Bus data server stand-in on http://localhost:" + server.port() + "/");
    }

    /** Reads the data folder and serves on the given port of this machine (0 for any free one). */
    public static synchronized BusDataServer start(int port, Path data) throws IOException {
        zoneOf.clear();
        codeOf.clear();
        operatorOf.clear();
        services.clear();
        fares.clear();
        for (String row : Files.readAllLines(data.resolve("timetable.txt"))) {
            String[] f = row.split(";", -1);
            if (f[0].equals("stop")) {
                zoneOf.put(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            } else if (f[0].equals("line")) {
                codeOf.put(Integer.parseInt(f[1]), f[2]);
                operatorOf.put(Integer.parseInt(f[1]), Integer.parseInt(f[3]));
            } else if (f[0].equals("trip")) {
                Service s = new Service();
                s.line = Integer.parseInt(f[1]);
                s.inbound = f[2].equals("1");
                s.days = f[3];
                String[] stops = f[4].split(",");
                s.stops = new int[stops.length];
                s.times = new String[stops.length];
                for (int i = 0; i < stops.length; i++) {
                    s.stops[i] = Integer.parseInt(stops[i].split("@")[0]);
                    s.times[i] = stops[i].split("@")[1];
                }
                s.notes = f[5];
                services.add(s);
            }
        }
        for (String row : Files.readAllLines(data.resolve("fares.txt"))) {
            if (!row.startsWith("#")) {
                String[] f = row.split(";");
                fares.put(f[0] + ";" + f[1] + ";" + f[2], Double.parseDouble(f[3]));
                fares.put(f[0] + ";" + f[2] + ";" + f[1], Double.parseDouble(f[3]));
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", BusDataServer::handle);
        http.start();
        return new BusDataServer(http);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String type = "application/json";
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
            case "/trips":
                body = trips(zone(q, "originZone"), zone(q, "destinationZone"), stop(q, "originStop"), stop(q, "destinationStop"), LocalDate.parse(q.get("date")),
                        Boolean.parseBoolean(q.get("overflow")), q.get("line"));
                break;
            case "/prices":
                List<List<double[]>> legs = new ArrayList<>();
                int secondLine = Integer.parseInt(q.get("secondLine"));
                if (secondLine == -1) {
                    legs.add(leg(line(q, "firstLine"), zone(q, "originZone"), zone(q, "destinationZone")));
                } else {
                    legs.add(leg(line(q, "firstLine"), zone(q, "originZone"), zone(q, "overflowZone")));
                    legs.add(leg(line(q, "secondLine"), zone(q, "overflowZone"), zone(q, "destinationZone")));
                }
                body = pricesJson(legs);
                break;
            case "/prices.xml":
                body = pricesXml(leg(line(q, "line"), zone(q, "originZone"), zone(q, "destinationZone")));
                type = "application/xml";
                break;
            default:
                throw new NotFound("no such call");
            }
        } catch (NotFound e) {
            status = 404;
            body = e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = "malformed request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static int zone(Map<String, String> q, String name) {
        int zone = Integer.parseInt(q.get(name));
        if (!zoneOf.containsValue(zone)) {
            throw new NotFound("unknown zone " + zone);
        }
        return zone;
    }

    private static int stop(Map<String, String> q, String name) {
        int stop = Integer.parseInt(q.get(name));
        if (stop > 0 && !zoneOf.containsKey(stop)) {
            throw new NotFound("unknown stop " + stop);
        }
        return stop;
    }

    private static int line(Map<String, String> q, String name) {
        int line = Integer.parseInt(q.get(name));
        if (!codeOf.containsKey(line)) {
            throw new NotFound("unknown line " + line);
        }
        return line;
    }

    private static String trips(int originZone, int destinationZone, int originStop, int destinationStop, LocalDate date, boolean overflow, String code) {
        String day = "" + date.getDayOfWeek().getValue();
        List<Service> running = new ArrayList<>();
        for (Service s : services) {
            if (s.days.contains(day) && (code == null || code.equals(codeOf.get(s.line)))) {
                running.add(s);
            }
        }
        List<Found> found = new ArrayList<>();
        for (Service a : running) {
            int from = a.find(originZone, originStop, 0);
            if (from < 0) {
                continue;
            }
            int to = a.find(destinationZone, destinationStop, from + 1);
            if (to > 0) {
                Found direct = new Found();
                direct.first = a;
                direct.from = from;
                direct.to = to;
                found.add(direct);
            } else if (overflow) {
                // For each other line, the connection that arrives first, changing at a stop both share.
                Map<Integer, Found> best = new HashMap<>();
                for (int change = from + 1; change < a.stops.length; change++) {
                    for (Service b : running) {
                        int at = b.line == a.line ? -1 : b.find(0, a.stops[change], 0);
                        int end = at < 0 || b.times[at].compareTo(a.times[change]) < 0 ? -1 : b.find(destinationZone, destinationStop, at + 1);
                        Found known = best.get(b.line);
                        if (end > 0 && (known == null || b.times[end].compareTo(known.end()) < 0)) {
                            Found t = new Found();
                            t.first = a;
                            t.second = b;
                            t.from = from;
                            t.change = change;
                            t.secondFrom = at;
                            t.to = end;
                            best.put(b.line, t);
                        }
                    }
                }
                found.addAll(best.values());
            }
        }
        found.sort(Comparator.comparing(Found::start).thenComparing(Found::end));
        StringBuilder json = new StringBuilder("[");
        for (Found t : found) {
            json.append(json.length() > 1 ? "," : "").append(tripJson(t));
        }
        return json.append("]").toString();
    }

    private static String tripJson(Found t) {
        Service a = t.first, b = t.second;
        StringBuilder stops = new StringBuilder();
        String timeKey = b == null ? "time" : "hour";
        for (int i = t.from; i <= (b == null ? t.to : t.change); i++) {
            stops.append(stops.length() > 0 ? "," : "").append(String.format("{\"stopId\":%d,\"%s\":\"%s\"}", a.stops[i], timeKey, a.times[i]));
        }
        for (int i = t.secondFrom + 1; b != null && i <= t.to; i++) {
            stops.append(String.format(",{\"stopId\":%d,\"%s\":\"%s\"}", b.stops[i], timeKey, b.times[i]));
        }
        String notes = b == null ? a.notes : String.join("; ", a.notes, b.notes).replaceAll("^; |; $", "");
        String json = String.format("{\"name\":\"%s %s\",\"startTime\":\"%s\",\"endTime\":\"%s\",\"notes\":\"%s\",\"firstLineID\":%d,\"firstOperatorID\":%d,"
                + "\"firstCompanyID\":\"%s\"", b == null ? codeOf.get(a.line) : codeOf.get(a.line) + "+" + codeOf.get(b.line), t.start(), t.start(), t.end(),
                notes.replace("\\", "\\\\").replace("\"", "\\\""), a.line, operatorOf.get(a.line), codeOf.get(a.line));
        if (b == null) {
            return json + String.format(",\"singleLine\":{\"id\":%d,\"companyId\":\"%s\",\"idOperator\":%d,\"hasReturn\":%b},\"stopTimes\":[%s]}", a.line,
                    codeOf.get(a.line), operatorOf.get(a.line), a.inbound, stops);
        }
        return json + String.format(",\"secondLineID\":%d,\"secondOperatorID\":%d,\"secondCompanyID\":\"%s\",\"overflowPosition\":%d,\"stopHours\":[%s]}", b.line,
                operatorOf.get(b.line), codeOf.get(b.line), t.change - t.from, stops);
    }

    /**
     * The fares of one leg: a single {origin, destination, price} when one fare covers it, else the
     * chain of fares between the zones a run of the line passes through.
     */
    private static List<double[]> leg(int line, int originZone, int destinationZone) {
        List<double[]> chain = new ArrayList<>();
        Double fare = fares.get(line + ";" + originZone + ";" + destinationZone);
        if (fare != null) {
            chain.add(new double[] {originZone, destinationZone, fare});
            return chain;
        }
        for (Service s : services) {
            int from = s.line == line ? s.find(originZone, 0, 0) : -1;
            int to = from < 0 ? -1 : s.find(destinationZone, 0, from + 1);
            if (to < 0) {
                continue;
            }
            int zone = originZone;
            for (int i = from + 1; i <= to; i++) {
                int next = zoneOf.get(s.stops[i]);
                if (next != zone) {
                    fare = fares.get(line + ";" + zone + ";" + next);
                    if (fare == null) {
                        throw new NotFound("no fare from zone " + zone + " to " + next + " on line " + line);
                    }
                    chain.add(new double[] {zone, next, fare});
                    zone = next;
                }
            }
            return chain;
        }
        throw new NotFound("line " + line + " does not go from zone " + originZone + " to " + destinationZone);
    }

    private static boolean single(List<double[]> leg) {
        return leg.size() == 1;
    }

    /** Line prices, one per leg, when a single fare covers every leg; else all legs as combinations. */
    private static String pricesJson(List<List<double[]>> legs) {
        boolean linePrices = legs.stream().allMatch(BusDataServer::single);
        StringBuilder prices = new StringBuilder();
        StringBuilder combinations = new StringBuilder();
        for (List<double[]> leg : legs) {
            if (linePrices) {
                prices.append(prices.length() > 0 ? "," : "").append(String.format(Locale.US, "%.2f", leg.get(0)[2]));
            } else {
                for (double[] c : leg) {
                    combinations.append(combinations.length() > 0 ? "," : "")
                            .append(String.format(Locale.US, "{\"originZoneId\":%d,\"destinationZoneId\":%d,\"price\":%.2f}", (int) c[0], (int) c[1], c[2]));
                }
            }
        }
        return "{\"linePrices\":[" + prices + "],\"combinations\":[" + combinations + "]}";
    }

    private static String pricesXml(List<double[]> leg) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tariff>");
        if (single(leg)) {
            xml.append(String.format(Locale.US, "<linePrice>%.2f</linePrice>", leg.get(0)[2]));
        } else {
            for (double[] c : leg) {
                xml.append(String.format(Locale.US, "<combination originZone=\"%d\" destinationZone=\"%d\" price=\"%.2f\"/>", (int) c[0], (int) c[1], c[2]));
            }
        }
        return xml.append("</tariff>").toString();
    }
}
