/*
 * Stand-in for the app's own server, host app.example (see README, "Stand-ins"): the app API
 * (POST /mibike/api and /mibike/api/reg, parameters in the query, reply {code, msg, data,
 * isNullRecord}), the shared trip page (GET /mibike/api?method=shareLine: the bike's track from the
 * trace server, host yingyan.baidu.com) and the help pages /mibike/help/. State in memory, seeded from StubServer.seed.
 * SMS codes go to the server's log (the SMS gateway's stand-in). Error codes are the app's
 * ret_code_N strings (src/main/res/values/ret_codes.xml).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class AppApi implements HttpHandler {
    static final int BAD_PARAM = 1001, UNKNOWN_METHOD = 1002, WRONG_CODE = 1004, BAD_TOKEN = 2001,
            ARREARS = 2002, DEPOSIT_PAID = 2003, NO_DEPOSIT = 2004, LOCK_OPENED = 3001, NO_BIKE = 3002,
            BIKE_IN_USE = 3003, RIDING = 3004, NO_TRIP = 4001, NO_ORDER = 4002, ORDER_PAID = 4003;
    static final List<String> REG_METHODS = Arrays.asList("loginByValidCode", "remotedegis");

    static class Refusal extends Exception {
        final int code;
        final Object data;

        Refusal(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    static class User {
        String id, phone, name, headImg = "", fixedCode;
        double deposit;
    }

    static class Trip {
        User user;
        JsonObject bike;
        long id, begin, end;
        Order order;
    }

    static class Order {
        User user;
        String orderNo, serial, payType, payTime, refundTime;
        int orderType, status = 1;
        double totalTime, price, totalPrice;
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mSecret = new byte[20];
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final List<Trip> mTrips = new ArrayList<>();
    private final List<Order> mOrders = new ArrayList<>();
    private int mReports, mSeq;
    private final double mDeposit, mPrice;
    private final Iterable<JsonElement> mBikes;

    AppApi(JsonObject seed) {
        mRandom.nextBytes(mSecret);
        mBikes = seed.getAsJsonArray("bikes");
        mDeposit = seed.get("depositAmount").getAsDouble();
        mPrice = seed.get("pricePerHalfHour").getAsDouble();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(s.get("phone").getAsString());
            u.name = s.get("name").getAsString();
            u.fixedCode = s.get("validCode").getAsString();
            u.deposit = s.get("deposit").getAsDouble();
            if (u.deposit > 0) {
                Order o = newOrder(u, 1, null, u.deposit);
                o.status = 0;
                o.payTime = now();
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/mibike/help/")) {
            help(ex, path.substring("/mibike/help/".length()));
            return;
        }
        if (!path.equals("/mibike/api") && !path.equals("/mibike/api/reg")) {
            StubServer.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> q = StubServer.query(ex);
        String method = String.valueOf(q.get("method"));
        if (method.equals("shareLine") && path.equals("/mibike/api")) {
            shareLine(ex, q);
            return;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        Object data;
        try {
            if (path.endsWith("/reg") != REG_METHODS.contains(method)) {
                throw new Refusal(UNKNOWN_METHOD, null);
            }
            data = call(method, q);
            r.put("code", 0);
            r.put("msg", "ok");
        } catch (Refusal e) {
            data = e.data;
            r.put("code", e.code);
            r.put("msg", "ret_code_" + e.code);
        }
        r.put("data", data);
        r.put("isNullRecord", data == null || data instanceof Collection && ((Collection<?>) data).isEmpty());
        StubServer.json(ex, r);
    }

    private Object call(String method, Map<String, String> q) throws Refusal {
        if (method.equals("loginByValidCode")) {
            return login(need(q, "phone"), q.get("validCode"));
        } else if (method.equals("remotedegis")) {
            return settle(need(q, "serial"));
        }
        User u = mTokens.get(q.get("token"));
        if (u == null) {
            throw new Refusal(BAD_TOKEN, null);
        }
        switch (method) {
            case "refreshToken":
                if (!u.phone.equals(q.get("phone"))) {
                    throw new Refusal(BAD_TOKEN, null);
                }
                return map("token", newToken(u), "qiniuToken", qiniuToken(), "deposit", u.deposit, "depositR", mDeposit,
                        "hasArrearage", arrears(u) > 0, "hasNotEndTrips", openTrip(u, null) != null);
            case "updateUser":
                u.name = need(q, "name");
                u.headImg = q.containsKey("headImg") ? q.get("headImg") : u.headImg;
                return null;
            case "getPersonInfo":
                return userInfo(u, null);
            case "payDeposit":
                if (u.deposit > 0) {
                    throw new Refusal(DEPOSIT_PAID, null);
                }
                Order pending = null;
                for (Order o : mOrders) {
                    pending = o.user == u && o.orderType == 1 && o.status == 1 ? o : pending;
                }
                return payment(pending != null ? pending : newOrder(u, 1, null, mDeposit), need(q, "payType"));
            case "refundDeposit":
                if (u.deposit <= 0) {
                    throw new Refusal(NO_DEPOSIT, null);
                } else if (openTrip(u, null) != null) {
                    throw new Refusal(RIDING, null);
                } else if (arrears(u) > 0) {
                    throw new Refusal(ARREARS, null);
                }
                u.deposit = 0;
                for (Order o : mOrders) {
                    if (o.user == u && o.orderType == 1 && o.status == 0) {
                        o.status = 3;
                        o.refundTime = now();
                    }
                }
                return null;
            case "getOrders":
                List<Object> bills = new ArrayList<>();
                for (Order o : page(q, orders(u, q.get("status"), q.get("orderType")))) {
                    bills.add(bill(o));
                }
                return bills;
            case "getOrder":
                return bill(order(u, need(q, "orderNo")));
            case "payTrips":
                Order o = order(u, need(q, "orderNo"));
                if (o.status != 1) {
                    throw new Refusal(ORDER_PAID, null);
                }
                return payment(o, need(q, "payType"));
            case "sendIns":
                if (!"openLock".equals(q.get("insType"))) {
                    throw new Refusal(BAD_PARAM, null);
                }
                return unlockable(u, bike("serial", need(q, "serial")));
            case "fastSendIns":
                JsonObject device = bike("imei", need(q, "imei"));
                if ("openLock".equals(q.get("insType"))) {
                    unlockable(u, device);
                }
                return lockStatus(u, device, q.get("insType"));
            case "syncLockStatus":
                return lockStatus(u, bike("serial", need(q, "serial")), q.get("lockStatus"));
            case "queryFastDevStatus":
                JsonObject b = bike("imei", need(q, "imei"));
                return map("imei", b.get("imei").getAsString(), "serial", b.get("serial").getAsString(),
                        "lockStatus", openTrip(null, b) != null ? "openLock" : "closeLock");
            case "getTrips":
                List<Trip> mine = new ArrayList<>();
                for (Trip trip : mTrips) {
                    if (trip.user == u && (trip.end == 0) == "1".equals(q.get("status"))) {
                        mine.add(0, trip);
                    }
                }
                List<Object> trips = new ArrayList<>();
                for (Trip trip : page(q, mine)) {
                    trips.add(trip(trip));
                }
                return trips;
            case "sendTipOff":
                JsonObject bike = bike("serial", need(q, "serial"));
                StubServer.log("report " + ++mReports + " by " + u.phone + " on bike " + bike.get("serial").getAsString()
                        + ": " + need(q, "fault") + " / " + q.get("detail") + " / " + q.get("imageUrl"));
                return mReports;
            default:
                throw new Refusal(UNKNOWN_METHOD, null);
        }
    }

    /** Without validCode: sends an SMS code (to the log). With it: logs in, a new user if need be. */
    private Object login(String phone, String code) throws Refusal {
        if (!phone.matches("\\d{11}")) {
            throw new Refusal(BAD_PARAM, null);
        }
        User u = mUsers.get(phone);
        if (code == null) {
            String sms = u != null && u.fixedCode != null ? u.fixedCode : String.format("%06d", mRandom.nextInt(1000000));
            mCodes.put(phone, sms);
            StubServer.log("SMS to " + phone + ": your mibike code is " + sms);
            return null;
        }
        if (!code.equals(mCodes.get(phone)) && !(u != null && code.equals(u.fixedCode))) {
            throw new Refusal(WRONG_CODE, null);
        }
        mCodes.remove(phone);
        if (u == null) {
            u = newUser(phone);
        }
        return userInfo(u, newToken(u));
    }

    /** The demo accounts' unpaid trip orders on the bike are settled without payment. */
    private Object settle(String serial) throws Refusal {
        int settled = 0;
        for (Order o : mOrders) {
            if (o.user.fixedCode != null && o.orderType == 2 && o.status == 1 && serial.equals(o.serial)) {
                o.status = 0;
                o.payTime = now();
                settled++;
            }
        }
        if (settled == 0) {
            throw new Refusal(NO_ORDER, null);
        }
        return settled;
    }

    /** The lock to open for sendIns (3001 with it when the user's own trip is on that bike). */
    private Object unlockable(User u, JsonObject bike) throws Refusal {
        Map<String, Object> lock = map("mac", bike.get("mac").getAsString().replace(":", ""));
        Trip mine = openTrip(u, null);
        if (u.deposit <= 0) {
            throw new Refusal(NO_DEPOSIT, null);
        } else if (arrears(u) > 0) {
            throw new Refusal(ARREARS, null);
        } else if (mine != null) {
            throw mine.bike == bike ? new Refusal(LOCK_OPENED, lock) : new Refusal(RIDING, null);
        } else if (openTrip(null, bike) != null) {
            throw new Refusal(BIKE_IN_USE, null);
        }
        return lock;
    }

    /** The lock reports open (a trip starts) or closed (the trip ends with an unpaid order). */
    private Object lockStatus(User u, JsonObject bike, String status) throws Refusal {
        Trip t = openTrip(u, null);
        if ("openLock".equals(status)) {
            if (t != null && t.bike != bike) {
                throw new Refusal(RIDING, null);
            } else if (t == null && openTrip(null, bike) != null) {
                throw new Refusal(BIKE_IN_USE, null);
            } else if (t == null) {
                t = new Trip();
                t.id = mTrips.size() + 1;
                t.user = u;
                t.bike = bike;
                t.begin = System.currentTimeMillis();
                mTrips.add(t);
            }
        } else if ("closeLock".equals(status)) {
            if (t == null || t.bike != bike) {
                throw new Refusal(NO_TRIP, null);
            }
            t.end = System.currentTimeMillis();
            t.order = newOrder(u, 2, bike.get("serial").getAsString(), cost(t));
            t.order.totalTime = minutes(t);
            t.order.price = mPrice;
        } else {
            throw new Refusal(BAD_PARAM, null);
        }
        return map("id", t.id, "orderNo", t.order == null ? "" : t.order.orderNo);
    }

    private Map<String, Object> userInfo(User u, String token) {
        return map("id", u.id, "account", u.phone, "name", u.name, "headImg", u.headImg, "token", token,
                "qiniuToken", token == null ? null : qiniuToken(), "deposit", u.deposit, "depositR", mDeposit,
                "arrearage", arrears(u), "hasNotEndTrips", openTrip(u, null) != null, "totalMile", totalMile(u));
    }

    private Map<String, Object> trip(Trip t) {
        return map("serial", t.bike.get("serial").getAsString(), "mac", t.bike.get("mac").getAsString().replace(":", ""),
                "beginTime", time(t.begin), "endTime", t.end == 0 ? null : time(t.end), "systemTime", now(),
                "price", mPrice, "totalTime", minutes(t), "totalPrice", t.order == null ? cost(t) : t.order.totalPrice,
                "orderStatus", t.order != null && t.order.status == 0 ? 0 : 1);
    }

    private Map<String, Object> bill(Order o) {
        return map("orderNo", o.orderNo, "orderType", o.orderType, "status", o.status, "serial", o.serial,
                "payType", o.payType, "payTime", o.payTime, "refundTime", o.refundTime, "totalTime", o.totalTime,
                "price", o.price, "totalPrice", o.totalPrice);
    }

    /** What the app hands to WeChat (PayReq's fields, as JSON) or to Alipay (the order string). */
    private String payment(Order o, String payType) throws Refusal {
        Map<String, String> p = new TreeMap<>();
        String amount = String.format("%.2f", o.totalPrice);
        if (payType.equals("W")) {
            // The partner id is fixed and the prepay id is made up from the order number. WeChat
            // Pay gives each merchant its own partner id and returns the prepay id from its
            // unified order call.
            p.put("partnerid", "1900000109");
            p.put("prepayid", "wx" + o.orderNo + mRandom.nextInt(10000));
            p.put("noncestr", Long.toHexString(mRandom.nextLong()));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("package", "Sign=WXPay");
            // The sign is MD5 over the sorted fields, keyed with a value derived from this
            // server's random secret, and no appid is set or signed. WeChat Pay signs the fields,
            // appid included, with the merchant's API key.
            p.put("sign", md5(join(p, false) + "&key=" + sign("key", "HmacSHA1", true)).toUpperCase());
            o.payType = payType;
            return StubServer.GSON.toJson(p);
        } else if (payType.equals("A")) {
            // The app id is fixed, whereas Alipay assigns each app its own.
            p.put("app_id", "2016000000000000");
            p.put("biz_content", "{\"out_trade_no\":\"" + o.orderNo + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"mibike " + (o.orderType == 1 ? "deposit" : "trip " + o.serial) + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
            p.put("charset", "utf-8");
            p.put("method", "alipay.trade.app.pay");
            p.put("sign_type", "RSA2");
            p.put("timestamp", now());
            p.put("version", "1.0");
            o.payType = payType;
            // Although sign_type says RSA2, this sign is an HMAC-SHA256 of the unencoded sorted
            // fields, keyed with the server's random secret. With Alipay, RSA2 means a
            // SHA256withRSA signature made with the merchant's private key and checked with the
            // matching public key.
            return join(p, true) + "&sign=" + URLEncoder.encode(sign(join(p, false), "HmacSHA256", false), StandardCharsets.UTF_8);
        }
        throw new Refusal(BAD_PARAM, null);
    }

    /** A Qiniu upload token "ak:sign:policy" whose policy names the bucket (scope) and deadline. */
    private String qiniuToken() {
        String policy = Base64.getUrlEncoder().encodeToString(("{\"scope\":\"mibike\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        // The access key is fixed and the secret is drawn at start-up, so tokens from an earlier
        // run fail issuedUploadToken. Qiniu signs with the account's own access and secret key
        // pair.
        return "mibike-access-key:" + sign(policy, "HmacSHA1", true) + ":" + policy;
    }

    /** Whether an upload token "ak:sign:policy" is one of this server's (the storage host checks tokens with it). */
    boolean issuedUploadToken(String token) {
        String[] parts = token.split(":");
        return parts.length == 3 && parts[0].equals("mibike-access-key") && sign(parts[2], "HmacSHA1", true).equals(parts[1]);
    }

    private String sign(String text, String algorithm, boolean urlSafe) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(mSecret, algorithm));
            byte[] sign = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return (urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder()).encodeToString(sign);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(Map<String, String> params, boolean encode) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue());
        }
        return s.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The page of a shared trip: the bike's track points between startTime and endTime (epoch
     * seconds) as the trace server answers them (track/gettrack), drawn as a line from start
     * (green) to end (red), with the distance. The link is public: it carries no token.
     */
    private void shareLine(HttpExchange ex, Map<String, String> q) throws IOException {
        String body;
        int status = 200;
        try {
            String serial = bike("serial", need(q, "serial")).get("serial").getAsString();
            long start, end;
            try {
                start = Long.parseLong(need(q, "startTime"));
                end = Long.parseLong(need(q, "endTime"));
            } catch (NumberFormatException e) {
                throw new Refusal(BAD_PARAM, null);
            }
            JsonObject track = track("gettrack", serial, start, end);
            body = "<h1>mibike: a trip on bike " + serial + "</h1><p>" + time(start * 1000) + " &ndash; " + time(end * 1000)
                    + ", " + String.format(Locale.US, "%.2f", track.get("distance").getAsDouble() / 1000) + " km</p>"
                    + trackSvg(track.getAsJsonArray("points"));
        } catch (Refusal e) {
            status = 404;
            body = "<p>ret_code_" + e.code + "</p>";
        }
        StubServer.reply(ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>mibike trip</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The trace server's answer (track/gettrack or track/getdistance) for the bike between start and end (epoch seconds). */
    private static JsonObject track(String what, String serial, long start, long end) throws IOException {
        try (InputStream in = new URL("http://yingyan.baidu.com/api/v3/track/" + what + "?entity_name="
                + URLEncoder.encode(serial, StandardCharsets.UTF_8) + "&start_time=" + start + "&end_time=" + end
                + "&page_size=5000").openStream()) {
            return StubServer.GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** The km ridden on the user's ended trips, from the trace server's distances. */
    private double totalMile(User u) {
        double metres = 0;
        for (Trip t : mTrips) {
            if (t.user == u && t.end != 0) {
                try {
                    metres += track("getdistance", t.bike.get("serial").getAsString(), t.begin / 1000, t.end / 1000)
                            .get("distance").getAsDouble();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return Math.round(metres / 10) / 100.0;
    }

    /** The points as an SVG line in a 320 px square (north up, longitudes scaled by the latitude). */
    private static String trackSvg(JsonArray points) {
        if (points.size() == 0) {
            return "<p>No track was recorded.</p>";
        }
        double north = -90, south = 90, east = -180, west = 180;
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            north = Math.max(north, p.get("latitude").getAsDouble());
            south = Math.min(south, p.get("latitude").getAsDouble());
            east = Math.max(east, p.get("longitude").getAsDouble());
            west = Math.min(west, p.get("longitude").getAsDouble());
        }
        double xScale = Math.cos(Math.toRadians((north + south) / 2));
        double scale = 300 / Math.max(1e-6, Math.max(north - south, (east - west) * xScale));
        StringBuilder line = new StringBuilder();
        String first = null, last = null;
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            last = String.format(Locale.US, "%.1f,%.1f", 10 + (p.get("longitude").getAsDouble() - west) * xScale * scale,
                    10 + (north - p.get("latitude").getAsDouble()) * scale);
            first = first == null ? last : first;
            line.append(line.length() == 0 ? "" : " ").append(last);
        }
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"320\" height=\"320\"><polyline fill=\"none\" stroke=\"#e53935\""
                + " stroke-width=\"3\" points=\"" + line + "\"/>" + dot(first, "#39b54a") + dot(last, "#e53935") + "</svg>";
    }

    private static String dot(String xy, String colour) {
        String[] c = xy.split(",");
        return "<circle cx=\"" + c[0] + "\" cy=\"" + c[1] + "\" r=\"5\" fill=\"" + colour + "\"/>";
    }

    private void help(HttpExchange ex, String page) throws IOException {
        String body;
        if (page.equals("index.html")) {
            body = "<h1>User guide</h1><ol><li>Log in with your phone number and the SMS code.</li>"
                    + "<li>Pay the deposit of " + mDeposit + " yuan.</li><li>Scan the code on a bike, or type its number, to unlock it.</li>"
                    + "<li>Ride; " + mPrice + " yuan per half hour.</li><li>Close the lock to end the trip, then pay it.</li></ol>";
        } else if (page.equals("userAgreement.html")) {
            body = "<h1>User agreement</h1><p>The deposit of " + mDeposit + " yuan is refunded on request when no trip is open"
                    + " and no trip is unpaid. Trips cost " + mPrice + " yuan per started half hour. Report a faulty bike"
                    + " in the app; leave bikes where parking is allowed.</p>";
        } else {
            StubServer.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.reply(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>mibike</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = String.valueOf(mUsers.size() + 1);
        u.phone = phone;
        u.name = phone;
        mUsers.put(phone, u);
        return u;
    }

    private String newToken(User u) {
        String token = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
        mTokens.put(token, u);
        return token;
    }

    private Order newOrder(User u, int type, String serial, double total) {
        Order o = new Order();
        o.user = u;
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++mSeq);
        o.orderType = type;
        o.serial = serial;
        o.totalPrice = total;
        mOrders.add(o);
        return o;
    }

    /** The user's orders, newest first, with the given status and type ("" or none: any). */
    private List<Order> orders(User u, String status, String type) {
        List<Order> list = new ArrayList<>();
        for (Order o : mOrders) {
            if (o.user == u && (status == null || status.isEmpty() || status.equals(String.valueOf(o.status)))
                    && (type == null || type.isEmpty() || type.equals(String.valueOf(o.orderType)))) {
                list.add(0, o);
            }
        }
        return list;
    }

    private Order order(User u, String orderNo) throws Refusal {
        for (Order o : mOrders) {
            if (o.user == u && o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        throw new Refusal(NO_ORDER, null);
    }

    private double arrears(User u) {
        double sum = 0;
        for (Order o : orders(u, "1", "2")) {
            sum += o.totalPrice;
        }
        return sum;
    }

    /** The open trip of the user (or of anyone, for null) on the bike (or on any, for null). */
    private Trip openTrip(User u, JsonObject bike) {
        for (Trip t : mTrips) {
            if (t.end == 0 && (u == null || t.user == u) && (bike == null || t.bike == bike)) {
                return t;
            }
        }
        return null;
    }

    private JsonObject bike(String key, String value) throws Refusal {
        for (JsonElement e : mBikes) {
            JsonObject b = e.getAsJsonObject();
            if (b.has(key) && b.get(key).getAsString().equals(value)) {
                return b;
            }
        }
        throw new Refusal(NO_BIKE, null);
    }

    /** The page curPage (from 1) of pageSize records. */
    private static <T> List<T> page(Map<String, String> q, List<T> all) throws Refusal {
        try {
            int size = Integer.parseInt(need(q, "pageSize"));
            int from = (Integer.parseInt(need(q, "curPage")) - 1) * size;
            return from < 0 || size <= 0 || from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
        } catch (NumberFormatException e) {
            throw new Refusal(BAD_PARAM, null);
        }
    }

    private static String need(Map<String, String> q, String key) throws Refusal {
        String value = q.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(BAD_PARAM, null);
        }
        return value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A trip costs the price for each started half hour. */
    private double cost(Trip t) {
        return mPrice * Math.max(1, Math.ceil(minutes(t) / 30.0));
    }

    private static int minutes(Trip t) {
        return (int) Math.ceil(((t.end == 0 ? System.currentTimeMillis() : t.end) - t.begin) / 60000.0);
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
