/*
 * Stand-in for the app's release server, host download.example (https; see README, "Stand-ins"),
 * that UpdateManager asks for updates:
 *   GET    /check?appName=&plat=  the newest release of that app for that platform: {code: 0,
 *          data: {appName, versionNo, versionCode, creationDate, newContent, fileName, downUrl}},
 *          or {code: 1003} when there is none (the installed app is then current)
 *   GET    /files/<fileName>  a release's file
 *   POST   /release?appName=&plat=&versionNo=&versionCode=[&newContent=]  publishes a release, the
 *          request body being its file; DELETE /release?appName=&plat=&versionCode= withdraws it
 * Releases are kept in memory; there are none at the start.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DownloadApi implements HttpHandler {
    static final int NO_UPDATE = 1003;

    static class Release {
        String appName, plat, versionNo, newContent, creationDate, fileName;
        int versionCode;
        byte[] file;
    }

    private final List<Release> mReleases = new ArrayList<>();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = StubServer.query(ex);
        if (path.endsWith("/check")) {
            Release newest = null;
            for (Release r : mReleases) {
                if (r.appName.equals(q.get("appName")) && r.plat.equals(q.get("plat"))
                        && (newest == null || r.versionCode > newest.versionCode)) {
                    newest = r;
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", newest == null ? NO_UPDATE : 0);
            reply.put("msg", newest == null ? "no release" : "ok");
            if (newest != null) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("appName", newest.appName);
                data.put("versionNo", newest.versionNo);
                data.put("versionCode", String.valueOf(newest.versionCode));
                data.put("creationDate", newest.creationDate);
                data.put("newContent", newest.newContent);
                data.put("fileName", newest.fileName);
                data.put("downUrl", "https://download.example/files/" + newest.fileName);
                reply.put("data", data);
            }
            StubServer.json(ex, reply);
        } else if (path.startsWith("/files/") && method.equals("GET")) {
            for (Release r : mReleases) {
                if (path.equals("/files/" + r.fileName)) {
                    StubServer.reply(ex, 200, "application/vnd.android.package-archive", r.file);
                    return;
                }
            }
            StubServer.reply(ex, 404, "text/plain", new byte[0]);
        } else if (path.equals("/release") && (method.equals("POST") || method.equals("DELETE"))) {
            if (q.get("appName") == null || q.get("plat") == null || !q.getOrDefault("versionCode", "").matches("\\d+")
                    || method.equals("POST") && q.get("versionNo") == null) {
                StubServer.reply(ex, 400, "text/plain", new byte[0]);
                return;
            }
            int code = Integer.parseInt(q.get("versionCode"));
            mReleases.removeIf(r -> r.appName.equals(q.get("appName")) && r.plat.equals(q.get("plat")) && r.versionCode == code);
            if (method.equals("POST")) {
                Release r = new Release();
                r.appName = q.get("appName");
                r.plat = q.get("plat");
                r.versionNo = q.get("versionNo");
                r.versionCode = code;
                r.newContent = q.getOrDefault("newContent", "");
                r.creationDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                r.fileName = r.appName + "-" + r.versionNo + ".apk";
                r.file = ex.getRequestBody().readAllBytes();
                mReleases.add(r);
                StubServer.log("download: published " + r.fileName + " (" + code + ")");
            }
            StubServer.reply(ex, 204, "text/plain", new byte[0]);
        } else {
            StubServer.reply(ex, 404, "text/plain", new byte[0]);
        }
    }
}
