/*
 * Stand-in: a small working replacement of the app's own servers (the API host of RestClient and
 * DalriTixAPI, the ad host of AdRestClient, the band firmware host and the image/upload hosts).
 * It keeps its state in memory (ServerState) and answers only the calls the app's code makes.
 *
 * Requests reach it through an HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so it sees absolute URIs and dispatches by host and path. Every API
 * reply is HTTP 200 with {"result": ...} or {"error": {"type", "code", "message"}}, the way the
 * app's parsers read them.
 *
 * HTTPS to the app's own hosts (the version check) goes through a second, raw port that answers the
 * https proxy setting's CONNECT and tunnels to an in-process HttpsServer with the same handler; other
 * CONNECT targets are refused. Its certificate is test data, src/test/resources/walkreward.p12, made with
 *   keytool -genkeypair -alias walkreward -keyalg RSA -keysize 2048 -startdate 2020/01/01 -validity 36500
 *     -dname CN=walkreward.example -ext SAN=dns:walkreward.example,dns:*.walkreward.example
 *     -storetype PKCS12 -keystore walkreward.p12 -storepass dalritix
 * and sslContext() trusts it.
 */
package com.dalritix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class DalriTixServer {

    public final ServerState state = new ServerState();
    private final Api api = new Api(this);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService pool;
    private int port;
    private HttpsServer https;
    private ServerSocket tunnel;
    private ExecutorService tunnels;
    private static SSLContext ssl;   // loaded once: every server of the test JVM uses the same key

    // Upload URL prefixes; read from the app's AppConstants when present (see bucket()).
    private String userBucket;
    private String timelineBucket;

    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "dalritix-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        this.port = http.getAddress().getPort();

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        tunnels = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "dalritix-tunnel");
            t.setDaemon(true);
            return t;
        });
        ServerSocket listening = tunnel;
        tunnels.execute(() -> {
            try {
                while (true) {
                    Socket c = listening.accept();
                    tunnels.execute(() -> connect(c));
                }
            } catch (IOException closed) {
            }
        });
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            close(tunnel);
            pool.shutdownNow();
            tunnels.shutdownNow();
            http = null;
        }
    }

    /** The port of the https proxy (https.proxyPort). */
    public int getTunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Holds the app's hosts' key and trusts their certificate: the HTTPS server's and the test client's. */
    public static synchronized SSLContext sslContext() throws IOException {
        if (ssl == null) {
            try (InputStream in = DalriTixServer.class.getResourceAsStream("/walkreward.p12")) {
                char[] pass = "dalritix".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(in, pass);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
                ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return ssl;
    }

    // One proxy connection: "CONNECT host:port" to an app host is tunnelled to the HTTPS server.
    private void connect(Socket c) {
        try {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("closed");
                }
                head.append((char) b);
            }
            String[] line = head.toString().split(" ");
            String host = line.length > 1 ? line[1].replaceAll(":\\d+$", "") : "";
            if (!line[0].equals("CONNECT") || !host.endsWith("walkreward.example")) {
                c.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                close(c);
                return;
            }
            Socket s = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            tunnels.execute(() -> pipe(s, c));
            pipe(c, s);
        } catch (IOException e) {
            close(c);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException ignored) {
        }
        close(from);
        close(to);
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return port;
    }

    /** The SMS code last sent to this phone (GET auth/sms), or null. */
    public String getSmsCode(String phone) {
        return state.getSmsCode(phone);
    }

    String bucket(boolean timeline) {
        if (userBucket == null) {
            userBucket = appConstant("AWS_S3_SECURITY_USER_BUCKET", "http://user-upload.walkreward.example/");
            timelineBucket = appConstant("AWS_S3_SECURITY_TIMELINE_BUCKET", "http://timeline-upload.walkreward.example/");
        }
        return timeline ? timelineBucket : userBucket;
    }

    private static String appConstant(String name, String fallback) {
        try {
            Object v = Class.forName("com.dalritix.dalritix.AppConstants").getField(name).get(null);
            return v == null ? fallback : v.toString();
        } catch (Throwable t) {
            return fallback;
        }
    }

    // ### HTTP ###

    static class Req {
        String method;
        String host;
        String path;
        Map<String, String> p = new HashMap<>();
        byte[] body;
        Map<String, String> headers = new HashMap<>();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            if (host != null && host.contains(":")) {
                host = host.substring(0, host.indexOf(':'));
            }
            r.host = host == null ? "" : host;
            r.path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            for (String k : ex.getRequestHeaders().keySet()) {
                r.headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
            }
            r.body = readAll(ex.getRequestBody());
            parseQuery(uri.getRawQuery(), r.p, false);
            parseBody(r);

            Object out = dispatch(r);
            if (out instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) out);
            } else if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Integer) {
                send(ex, (Integer) out, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8",
                        gson.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object dispatch(Req r) {
        String path = decode(r.path, false);
        if (r.host.endsWith("walkreward.example") && path.startsWith("/v1/")) {
            synchronized (state) {
                return api.handle(r, path.substring(4));
            }
        }
        if (r.host.contains("adnetwork.example") && path.startsWith("/v1/")) {
            synchronized (state) {
                return api.ad(r, path.substring(4));
            }
        }
        if (r.host.startsWith("watch.") && path.startsWith("/version")) {
            return Api.o("result", Api.o("version", state.bandFirmwareVersion,
                    "url", "http://watch.walkreward.example/firmware/" + state.bandFirmwareVersion + ".img",
                    "updated", state.bandFirmwareUpdated));
        }
        if (r.host.startsWith("watch.") && path.equals("/firmware/" + state.bandFirmwareVersion + ".img")) {
            return state.bandFirmwareImage;
        }
        if (path.equals("/0_admin/version/android")) {
            return Api.o("version", state.appVersion, "forceVersion", state.minAppVersion);
        }
        String page = r.method.equals("GET") ? state.pages.get("http://" + r.host + path) : null;
        if (page != null) {
            return page;
        }
        return image(r, path);
    }

    // Stores uploaded bytes under a key handed out by the storage calls and serves them back on
    // any host whose path ends with that key (upload buckets and image hosts alike).
    private Object image(Req r, String path) {
        synchronized (state) {
            String key = null;
            for (String k : state.uploadKeys) {
                if (path.endsWith("/" + k)) {
                    key = k;
                    break;
                }
            }
            if (r.method.equals("PUT") || r.method.equals("POST")) {
                if (key == null) {
                    return 403;
                }
                state.images.put(key, r.body);
                return 200;
            }
            byte[] bytes = key == null ? null : state.images.get(key);
            return bytes == null ? (Object) 404 : bytes;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    private static void parseBody(Req r) {
        String type = r.headers.get("content-type");
        if (r.body.length == 0 || (type != null && type.startsWith("image/"))) {
            return;
        }
        String s = new String(r.body, StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) {
            try {
                JsonObject o = new JsonParser().parse(s).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    if (v == null || v.isJsonNull()) {
                        continue;
                    }
                    r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (Exception ignored) {
            }
        } else if (type != null && type.contains("form-urlencoded")) {
            parseQuery(s, r.p, true);
        }
    }

    // Volley sends query values unencoded, so a '+' in a query stays a '+'; in a form body it is
    // a space.
    private static void parseQuery(String q, Map<String, String> into, boolean form) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String part : q.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i);
            String v = i < 0 ? "" : part.substring(i + 1);
            into.put(decode(k, form), decode(v, form));
        }
    }

    static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonArray toArray(Iterable<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(json(v));
        }
        return a;
    }
}
