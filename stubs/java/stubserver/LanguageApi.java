/*
 * Stand-in for the language server, host download.langhost.example (see README, "Stand-ins"):
 * GET /appLanguage?language=mibike_xx&region=YY answers {code, msg, data: the URL of the language
 * file, hash: its Qiniu Etag}, code 1001 when it has no file for the language; GET
 * /language/<name> serves the file. The files are those of a directory (the app's bundled
 * src/main/assets/language, or -Dstub.language): "mibike_xx_YY*.xml" for the region, else
 * "mibike_xx_ALL*.xml". A file is published as mibike_xx_YY_<version>.xml, its version being
 * the CRC32 of its content, so a changed file gets a new name.
 */
package stubserver;

import com.qiniu.android.utils.Etag;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

class LanguageApi implements HttpHandler {
    private final File mDir = new File(System.getProperty("stub.language", "src/main/assets/language"));

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/appLanguage")) {
            Map<String, String> q = StubServer.query(ex);
            String language = String.valueOf(q.get("language"));
            String region = q.get("region") == null || q.get("region").isEmpty() ? "ALL" : q.get("region");
            File file = source(language, region);
            Map<String, Object> r = new LinkedHashMap<>();
            if (file == null) {
                r.put("code", AppApi.BAD_PARAM);
                r.put("msg", "no language file for " + language + "_" + region);
                r.put("data", null);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                r.put("code", 0);
                r.put("msg", "ok");
                r.put("data", "http://download.langhost.example/language/" + language + "_" + region + "_" + version(body) + ".xml");
                r.put("hash", Etag.data(body));
            }
            StubServer.json(ex, r);
        } else if (path.startsWith("/language/") && path.endsWith(".xml")) {
            // mibike_xx_YY_<version>.xml: served while the version is that of the current file
            String[] parts = path.substring("/language/".length(), path.length() - 4).split("_");
            File file = parts.length < 4 ? null
                    : source(String.join("_", Arrays.copyOf(parts, parts.length - 2)), parts[parts.length - 2]);
            byte[] body = file == null ? null : Files.readAllBytes(file.toPath());
            if (body == null || !version(body).equals(parts[parts.length - 1])) {
                StubServer.reply(ex, 404, "text/plain", new byte[0]);
            } else {
                StubServer.reply(ex, 200, "text/xml; charset=utf-8", body);
            }
        } else {
            StubServer.reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The file for the language and region, else the language's file for all regions. */
    private File source(String language, String region) {
        File[] files = mDir.listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (String prefix : new String[]{language + "_" + region, language + "_ALL"}) {
            for (File f : files) {
                if (f.getName().startsWith(prefix) && f.getName().endsWith(".xml")) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String version(byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(body);
        return Long.toHexString(crc.getValue());
    }
}
