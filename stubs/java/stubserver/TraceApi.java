/*
 * The server stand-in's trace API: host yingyan.baidu.com, standing in for Baidu's trace service
 * (api/v3). It keeps the track points sent for each entity (a bike, by serial) in memory; the
 * seeded bikes (stubs/server-data.json) stand at their seeded positions until points move them.
 *   GET  entity/aroundsearch  center=lat,lng radius=m [page_index, page_size]: the entities whose
 *        latest location lies within the radius, nearest first, with serial and latest_location
 *        (latitude, longitude, loc_time, distance); custom-column filters are not kept here
 *   POST track/addpoints      service_id, point_list=[{entity_name, latitude, longitude,
 *        loc_time, speed, direction, height, radius}] (BD-09, times in seconds)
 *   GET  track/gettrack       entity_name, start_time, end_time [page_index, page_size,
 *        is_processed, process_option=...,radius_threshold=m,...]: the points in the time range
 *        (total), one page of them and the distance along them in metres
 *   GET  track/getdistance    the same range: its distance in metres (haversine)
 * Replies carry status (0: done) and message. Processing applies only the radius threshold
 * (points with a larger accuracy radius are left out).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TraceApi implements HttpHandler {
    private static final double EARTH_RADIUS = 6371000;
    private final Map<String, List<JsonObject>> mTracks = new HashMap<>();
    /** The seeded bikes' positions date from the server's start. */
    private final long mStart = System.currentTimeMillis() / 1000;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        if ("POST".equals(ex.getRequestMethod())) {
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        Map<String, Object> reply;
        switch (ex.getRequestURI().getPath()) {
            case "/api/v3/entity/aroundsearch":
                reply = aroundSearch(q);
                break;
            case "/api/v3/track/addpoints":
                reply = addPoints(q);
                break;
            case "/api/v3/track/gettrack":
                reply = getTrack(q);
                break;
            case "/api/v3/track/getdistance":
                reply = done();
                reply.put("distance", distance(points(q)));
                break;
            default:
                StubServer.reply(ex, 404, "text/plain", "no such API".getBytes(StandardCharsets.UTF_8));
                return;
        }
        StubServer.json(ex, reply);
    }

    private synchronized Map<String, Object> aroundSearch(Map<String, String> q) {
        String[] centre = q.get("center").split(",");
        double lat = Double.parseDouble(centre[0]), lng = Double.parseDouble(centre[1]);
        double radius = Double.parseDouble(q.get("radius"));
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonElement bike : StubServer.seed.getAsJsonArray("bikes")) {
            JsonObject b = bike.getAsJsonObject();
            JsonObject location = new JsonObject();
            location.addProperty("latitude", b.get("latitude").getAsDouble());
            location.addProperty("longitude", b.get("longitude").getAsDouble());
            location.addProperty("loc_time", mStart);
            latest.put(b.get("serial").getAsString(), location);
        }
        for (Map.Entry<String, List<JsonObject>> track : mTracks.entrySet()) {
            latest.put(track.getKey(), track.getValue().get(track.getValue().size() - 1).deepCopy());
        }
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entity : latest.entrySet()) {
            JsonObject location = entity.getValue();
            double d = haversine(lat, lng, location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble());
            if (d <= radius) {
                location.addProperty("distance", Math.round(d));
                JsonObject e = new JsonObject();
                e.addProperty("entity_name", entity.getKey());
                e.addProperty("serial", entity.getKey());
                e.add("latest_location", location);
                found.add(e);
            }
        }
        found.sort(Comparator.comparingDouble(e -> e.getAsJsonObject("latest_location").get("distance").getAsDouble()));
        List<JsonObject> page = page(found, q, 100);
        Map<String, Object> reply = done();
        reply.put("total", found.size());
        reply.put("size", page.size());
        reply.put("entities", page);
        return reply;
    }

    private synchronized Map<String, Object> addPoints(Map<String, String> q) {
        JsonArray list = StubServer.GSON.fromJson(q.get("point_list"), JsonArray.class);
        for (JsonElement element : list) {
            JsonObject point = element.getAsJsonObject();
            String entity = point.remove("entity_name").getAsString();
            List<JsonObject> track = mTracks.computeIfAbsent(entity, k -> new ArrayList<>());
            // one point per time: a point sent again for the same time replaces the earlier one
            track.removeIf(p -> p.get("loc_time").getAsLong() == point.get("loc_time").getAsLong());
            track.add(point);
            track.sort(Comparator.comparingLong(p -> p.get("loc_time").getAsLong()));
        }
        StubServer.log("trace: " + list.size() + " point(s) added");
        Map<String, Object> reply = done();
        reply.put("success_num", list.size());
        return reply;
    }

    private Map<String, Object> getTrack(Map<String, String> q) {
        List<JsonObject> points = points(q);
        List<JsonObject> page = page(points, q, 100);
        Map<String, Object> reply = done();
        reply.put("total", points.size());
        reply.put("size", page.size());
        reply.put("distance", distance(points));
        reply.put("points", page);
        return reply;
    }

    /** The entity's points in [start_time, end_time], processed as asked. */
    private synchronized List<JsonObject> points(Map<String, String> q) {
        long start = Long.parseLong(q.get("start_time")), end = Long.parseLong(q.get("end_time"));
        double threshold = 0;
        if ("1".equals(q.get("is_processed")) && q.get("process_option") != null) {
            for (String option : q.get("process_option").split(",")) {
                if (option.startsWith("radius_threshold=")) {
                    threshold = Double.parseDouble(option.substring("radius_threshold=".length()));
                }
            }
        }
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject p : mTracks.getOrDefault(q.get("entity_name"), new ArrayList<>())) {
            long time = p.get("loc_time").getAsLong();
            boolean accurate = threshold <= 0 || !p.has("radius") || p.get("radius").getAsDouble() <= threshold;
            if (time >= start && time <= end && accurate) {
                points.add(p);
            }
        }
        return points;
    }

    private static double distance(List<JsonObject> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += haversine(points.get(i - 1).get("latitude").getAsDouble(), points.get(i - 1).get("longitude").getAsDouble(),
                    points.get(i).get("latitude").getAsDouble(), points.get(i).get("longitude").getAsDouble());
        }
        return total;
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q, int defaultSize) {
        int index = Integer.parseInt(q.getOrDefault("page_index", "1"));
        int size = Integer.parseInt(q.getOrDefault("page_size", String.valueOf(defaultSize)));
        int from = Math.min(all.size(), Math.max(0, (index - 1) * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> done() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0);
        reply.put("message", "成功");
        return reply;
    }
}
