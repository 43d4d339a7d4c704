/*
 * Stand-in for the Qiniu storage service (see README, "Stand-ins") that MyPageActivity uploads the
 * avatar to with the Qiniu Android SDK 7.3.3 (Zone.httpAutoZone). One store, three hosts:
 *   uc.qbox.me         GET  /v1/query?ak=&bucket=  the bucket's zone: its upload hosts, as the SDK's
 *                      AutoZone reads them ({http: {up: [backup, main, "-H host url"]}, https: {up}})
 *   upload.qiniup.com  POST /  multipart form (token, key, file[, crc32, x:...]): checks the upload
 *                      token (issued by the app server: access key, signature, deadline), keeps the
 *                      file under its key (its hash when no key is given) and answers {key, hash},
 *                      hash being the Qiniu Etag of the bytes
 *   static.example     GET  /<key>  the kept files (the bucket's public domain)
 * Errors answer {error} with status 400 (bad request), 401 (bad token), 404 or 405. Files are kept
 * in memory.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StorageApi implements HttpHandler {
    static final String UPLOAD_HOST = "upload.qiniup.com";
    private static final int BLOCK = 4 << 20;
    private final AppApi mIssuer;
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();

    /** issuer: the app server, which issues (signs) the upload tokens. */
    StorageApi(AppApi issuer) {
        mIssuer = issuer;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        if (host.equals("uc.qbox.me") && path.equals("/v1/query")) {
            Map<String, String> q = StubServer.query(ex);
            if (q.get("ak") == null || q.get("bucket") == null) {
                error(ex, 400, "ak and bucket required");
                return;
            }
            StubServer.json(ex, zone());
        } else if (host.equals(UPLOAD_HOST) && path.equals("/") && ex.getRequestMethod().equals("POST")) {
            upload(ex);
        } else if (host.equals("static.example") && ex.getRequestMethod().equals("GET")) {
            byte[] file = mFiles.get(URLDecoder.decode(path.substring(1), "UTF-8"));
            if (file == null) {
                error(ex, 404, "no such file");
            } else {
                StubServer.reply(ex, 200, type(file), file);
            }
        } else {
            error(ex, 405, "not supported");
        }
    }

    private static JsonObject zone() {
        JsonObject http = new JsonObject();
        http.add("up", StubServer.GSON.toJsonTree(new String[]{"http://" + UPLOAD_HOST, "http://" + UPLOAD_HOST,
                "-H " + UPLOAD_HOST + " http://" + UPLOAD_HOST}));
        http.add("io", StubServer.GSON.toJsonTree(new String[]{"http://static.example"}));
        JsonObject https = new JsonObject();
        https.add("up", StubServer.GSON.toJsonTree(new String[]{"https://" + UPLOAD_HOST}));
        https.add("io", StubServer.GSON.toJsonTree(new String[]{"https://static.example"}));
        JsonObject zone = new JsonObject();
        zone.addProperty("ttl", 86400);
        zone.add("http", http);
        zone.add("https", https);
        return zone;
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, byte[]> form = form(ex);
        if (form == null || !form.containsKey("token") || !form.containsKey("file")) {
            error(ex, 400, "multipart form with token and file required");
            return;
        }
        String token = new String(form.get("token"), StandardCharsets.UTF_8);
        if (!mIssuer.issuedUploadToken(token) || deadline(token) < System.currentTimeMillis() / 1000) {
            error(ex, 401, "bad token");
            return;
        }
        byte[] file = form.get("file");
        String hash = etag(file);
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
        mFiles.put(key, file);
        StubServer.log("storage: kept " + key + " (" + file.length + " bytes)");
        JsonObject r = new JsonObject();
        r.addProperty("hash", hash);
        r.addProperty("key", key);
        StubServer.json(ex, r);
    }

    private static long deadline(String token) {
        String policy = new String(Base64.getUrlDecoder().decode(token.split(":")[2]), StandardCharsets.UTF_8);
        return StubServer.GSON.fromJson(policy, JsonObject.class).get("deadline").getAsLong();
    }

    /** The parts of a multipart/form-data body by name; null when the body is not one. */
    private static Map<String, byte[]> form(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("multipart/form-data;.*boundary=\"?([^\";]+)").matcher(type);
        if (!m.find()) {
            return null;
        }
        // ISO-8859-1 maps each byte to one char and back, so the body can be searched as text.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + m.group(1);
        Map<String, byte[]> parts = new HashMap<>();
        int at = body.indexOf(delimiter);
        while (at >= 0 && !body.startsWith("--", at + delimiter.length())) {
            int start = body.indexOf("\r\n", at) + 2;
            int next = body.indexOf("\r\n" + delimiter, start);
            int headersEnd = body.indexOf("\r\n\r\n", start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            Matcher name = Pattern.compile("(?i)content-disposition:[^\r]*\\bname=\"([^\"]*)\"").matcher(body.substring(start, headersEnd));
            if (name.find()) {
                parts.put(name.group(1), body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next + 2;
        }
        return parts;
    }

    /** The Qiniu Etag: 0x16 and the SHA-1 of data up to 4 MB; else 0x96 and the SHA-1 of its 4 MB blocks' SHA-1s. */
    static String etag(byte[] data) {
        try {
            byte[] sha1;
            byte prefix;
            if (data.length <= BLOCK) {
                prefix = 0x16;
                sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            } else {
                prefix = (byte) 0x96;
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int i = 0; i < data.length; i += BLOCK) {
                    MessageDigest block = MessageDigest.getInstance("SHA-1");
                    block.update(data, i, Math.min(BLOCK, data.length - i));
                    all.update(block.digest());
                }
                sha1 = all.digest();
            }
            byte[] out = new byte[21];
            out[0] = prefix;
            System.arraycopy(sha1, 0, out, 1, 20);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String type(byte[] file) {
        if (file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (file.length > 4 && file[0] == (byte) 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("error", message);
        StubServer.reply(ex, status, "application/json", StubServer.GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
    }
}
