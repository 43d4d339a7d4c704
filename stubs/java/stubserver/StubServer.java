/*
 * Stand-in for every server the app and its libraries talk to (see README, "Stand-ins"): one
 * small program on this machine, http on 127.0.0.1:80 and https on 127.0.0.1:443, that answers
 * each host named in stubs/hosts from its state in memory, seeded from stubs/server-data.json.
 * Each host's API is a handler of its own, registered in start().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Gson GSON = new Gson();
    /** The seed data (stubs/server-data.json). */
    static JsonObject seed;
    private static final Map<String, HttpHandler> HOSTS = new HashMap<>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        try (InputStreamReader in = new InputStreamReader(
                new FileInputStream(System.getProperty("stub.data", "stubs/server-data.json")), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, JsonObject.class);
        }
        HOSTS.put("app.example", new AppApi(seed));
        HOSTS.put("yingyan.baidu.com", new TraceApi());
        HOSTS.put("download.langhost.example", new LanguageApi());
        StorageApi storage = new StorageApi((AppApi) HOSTS.get("app.example"));
        HOSTS.put("uc.qbox.me", storage);
        HOSTS.put(StorageApi.UPLOAD_HOST, storage);
        HOSTS.put("static.example", storage);
        HOSTS.put("download.example", new DownloadApi());

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StubServer::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Initialises the JDK's TLS classes now, with the JDK's own providers: Robolectric puts
        // Conscrypt first among the providers later, which fails the JDK's TLS set-up of curves.
        ssl.createSSLEngine();
        // https: TLS ends at 443, which hands each request on to the http server, one request a
        // connection, with doubled slashes at the start of its path merged, as web servers do (the
        // JDK's server finds no handler for "//check", whose "check" a URI reads as a host).
        ServerSocket https = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService relays = Executors.newCachedThreadPool();
        relays.execute(() -> {
            while (true) {
                try {
                    Socket client = https.accept();
                    relays.execute(() -> relay(client, relays));
                } catch (IOException e) {
                    log("https: " + e);
                }
            }
        });
        started = true;
        log("stub server listening on 127.0.0.1:80 and :443");
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        HttpHandler handler = HOSTS.get(host);
        try {
            if (handler == null) {
                reply(ex, 404, "text/plain", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(ex);
            }
        } catch (Exception e) {
            log("error on " + host + ex.getRequestURI() + ": " + e);
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void relay(Socket client, ExecutorService relays) {
        try (Socket in = client; Socket http = new Socket("127.0.0.1", 80)) {
            closing(http.getOutputStream(), firstLine(in.getInputStream()).replaceFirst(" //+", " /"));
            relays.execute(() -> {
                try {
                    in.getInputStream().transferTo(http.getOutputStream());
                } catch (IOException ignored) {
                    // the exchange is over: the other side closed both sockets
                }
            });
            closing(in.getOutputStream(), firstLine(http.getInputStream()));
            http.getInputStream().transferTo(in.getOutputStream());
        } catch (IOException e) {
            log("https: " + e);
        }
    }

    private static String firstLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            line.write(b);
        }
        return line.toString("ISO-8859-1").trim();
    }

    /** Writes a request's or reply's first line, then the header that ends the connection after it. */
    private static void closing(OutputStream out, String firstLine) throws IOException {
        out.write((firstLine + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The query parameters of a request, decoded. */
    static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void json(HttpExchange ex, Object body) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The server's log (stdout and target/stub-server.log). */
    public static synchronized void log(String line) {
        System.out.println("[stub-server] " + line);
        try (PrintWriter out = new PrintWriter(new FileWriter(System.getProperty("stub.log", "target/stub-server.log"), true))) {
            out.println(line);
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        start();
    }
}
