// StubServer: the stand-in, here only (tests and local runs of the app on this machine), for every
// outside server the app it.neokree.example calls:
//   - the Appmaker dashboard: appmaker.example, fanpage-dashboard.example and api.example
//     (app_settings.php, registerInstallation.php, get_langs.php, uploads, help page, APK downloads),
//   - the Facebook Graph API: graph.facebook.com (pages, posts, albums, photos, events, comments, likes),
//   - the Instagram API: api.instagram.com (user and tag media, media comments),
//   - the Play store: play.google.com (app detail pages).
// It answers from the files of a data folder (dashboard.json, graph.json, instagram.json, store.json,
// uploads/, images/), read again on every request, stores what the app posts (comments, likes,
// installations) in that folder, and appends every request it receives to <dataDir>/requests.log.
//
// Run (as root: it binds http on 127.0.0.1:80 and https on 127.0.0.1:443, with stub.p12 beside this file):
//   java stubs/server/StubServer.java <dataDir> [httpPort httpsPort]
// Plain JDK 17, one source file, no outside libraries. The JDK's HttpServer answers every request; a small
// gate in front of it takes the connections on both ports (TLS on the https one) because the Facebook SDK
// asks paths such as //v2.3/<page>/events, which the JDK server refuses: the gate makes that /v2.3/...

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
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
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static Path data;
    static final Object LOCK = new Object();

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && args.length != 3) {
            System.err.println("usage: java StubServer.java <dataDir> [httpPort httpsPort]");
            System.exit(2);
        }
        data = Paths.get(args[0]).toAbsolutePath().normalize();
        if (!Files.isDirectory(data)) {
            System.err.println("StubServer: no data folder " + data);
            System.exit(2);
        }
        int httpPort = args.length == 3 ? Integer.parseInt(args[1]) : 80;
        int httpsPort = args.length == 3 ? Integer.parseInt(args[2]) : 443;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer inner = HttpServer.create(new InetSocketAddress(loopback, 0), 64);
        inner.createContext("/", StubServer::exchange);
        inner.setExecutor(Executors.newCachedThreadPool());
        inner.start();
        int port = inner.getAddress().getPort();
        ExecutorService pool = Executors.newCachedThreadPool();
        gate(new ServerSocket(httpPort, 64, loopback), port, pool);
        gate(sslContext().getServerSocketFactory().createServerSocket(httpsPort, 64, loopback), port, pool);
        System.out.println("StubServer: http 127.0.0.1:" + httpPort + ", https 127.0.0.1:" + httpsPort + ", data " + data);
    }

    static void gate(ServerSocket server, int innerPort, ExecutorService pool) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    pool.execute(() -> forward(client, innerPort));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "gate-" + server.getLocalPort());
        t.start();
    }

    /**
     * One request a connection: its request line goes on to the inner server with the leading slashes of the
     * target made one, and with headers giving the target as received (for requests.log) and closing the connection.
     */
    static void forward(Socket client, int innerPort) {
        try (client; Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), innerPort)) {
            client.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != '\n'; line.write(b)) {
                if (b < 0 || line.size() > 65536) return;
            }
            String[] parts = line.toString(ISO_8859_1).trim().split(" ", 3);
            if (parts.length != 3) return;
            String head = parts[0] + " " + parts[1].replaceFirst("^//+", "/") + " " + parts[2]
                    + "\r\nX-Stub-Target: " + parts[1] + "\r\nConnection: close\r\n";
            OutputStream out = inner.getOutputStream();
            out.write(head.getBytes(ISO_8859_1));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException e) {
                    // either side closed
                }
            });
            up.setDaemon(true);
            up.start();
            inner.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    /** stub.p12 beside this source file (or -Dstub.keystore=FILE). */
    static SSLContext sslContext() throws Exception {
        String p12 = System.getProperty("stub.keystore");
        if (p12 == null) {
            Path src = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            p12 = (Files.isDirectory(src) ? src : src.getParent()).resolve("stub.p12").toString();
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(p12))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void exchange(HttpExchange ex) {
        Resp resp;
        try {
            Req r = new Req(ex);
            log(r.line());
            resp = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.text(500, "StubServer error: " + e);
        }
        try {
            ex.getResponseHeaders().putAll(resp.headers);
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.getResponseHeaders().set("Connection", "close");
            boolean empty = resp.body.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(resp.status, empty ? -1 : resp.body.length);
            if (!empty) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    static Resp route(Req r) {
        switch (r.host) {
            case "appmaker.example":
            case "fanpage-dashboard.example":
            case "api.example":
                return Dashboard.handle(r);
            case "graph.facebook.com":
                return Graph.handle(r);
            case "api.instagram.com":
                return Instagram.handle(r);
            case "play.google.com":
                return Store.handle(r);
            default:
                return Resp.text(404, "StubServer: unknown host " + r.host);
        }
    }

    static void log(String line) {
        synchronized (StubServer.class) {
            try {
                Files.writeString(data.resolve("requests.log"), line + "\n", UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/** One request: method, host (no port), decoded path, raw query, and the query and body params. */
class Req {
    static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    final String method, host, path, target;
    final Map<String, String> query, body = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String h = ex.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.replaceFirst(":\\d+$", "");
        host = h.toLowerCase(Locale.ROOT);
        URI u = ex.getRequestURI();
        path = u.getPath() == null ? "/" : u.getPath();
        String t = ex.getRequestHeaders().getFirst("X-Stub-Target");
        target = t != null ? t : u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        query = Forms.parse(u.getRawQuery());
        byte[] raw = ex.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) && raw.length > 0) {
            raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (raw.length > 0 && type.startsWith("multipart/form-data")) {
            multipart(raw, ex.getRequestHeaders().getFirst("Content-Type"));
        } else if (raw.length > 0 && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
            body.putAll(Forms.parse(new String(raw, UTF_8)));
        }
    }

    /** A param from the body, else from the query string. */
    String p(String name) {
        String v = body.get(name);
        return v != null ? v : query.get(name);
    }

    /** All params, query first, body after (body wins). */
    Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<>(query);
        all.putAll(body);
        return all;
    }

    /** The requests.log line: METHOD host path?query [body params]. */
    String line() {
        String s = method + " " + host + " " + target;
        return body.isEmpty() ? s : s + " [" + Forms.encode(body) + "]";
    }

    private void multipart(byte[] raw, String contentType) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        for (String chunk : new String(raw, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            int skip = 4;
            if (head < 0) {
                head = chunk.indexOf("\n\n");
                skip = 2;
            }
            if (head < 0) continue;
            Matcher m = PART_NAME.matcher(chunk.substring(0, head));
            if (!m.find()) continue;
            String value = chunk.substring(head + skip).replaceFirst("\r?\n$", "");
            boolean file = chunk.substring(0, head).contains("filename=");
            body.put(m.group(1), file ? "<file " + value.length() + " bytes>" : new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }
}

class Forms {
    static Map<String, String> parse(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        params.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(k, UTF_8))
                .append('=').append(URLEncoder.encode(v == null ? "" : v, UTF_8)));
        return sb.toString();
    }
}

class Resp {
    final int status;
    final String type;
    final byte[] body;
    final Map<String, List<String>> headers = new LinkedHashMap<>();

    Resp(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Resp json(int status, Object o) {
        return new Resp(status, "application/json; charset=UTF-8", Json.write(o).getBytes(UTF_8));
    }

    static Resp text(int status, String s) {
        return new Resp(status, "text/plain; charset=UTF-8", s.getBytes(UTF_8));
    }

    static Resp html(int status, String title, String bodyHtml, String lang) {
        String page = "<!DOCTYPE html>\n<html lang=\"" + lang + "\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + Json.html(title) + "</title></head>\n<body>\n"
                + bodyHtml + "\n</body></html>\n";
        return new Resp(status, "text/html; charset=UTF-8", page.getBytes(UTF_8));
    }

    /** A file of dir by plain name, or null when there is none. */
    static Resp file(Path dir, String name) {
        if (name == null || !name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) return null;
        Path f = dir.resolve(name);
        if (!Files.isRegularFile(f)) return null;
        try {
            return new Resp(200, mime(name), Files.readAllBytes(f));
        } catch (IOException e) {
            return null;
        }
    }

    static String mime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}

/** A data file that is missing or is not the JSON it should be. */
class DataError extends RuntimeException {
    DataError(String message) {
        super(message);
    }
}

class Data {
    static Map<String, Object> json(String name) {
        try {
            Object o = Json.parse(Files.readString(StubServer.data.resolve(name), UTF_8));
            if (o instanceof Map) return Json.obj(o);
            throw new DataError(name + ": not a JSON object");
        } catch (IOException | RuntimeException e) {
            throw e instanceof DataError ? (DataError) e : new DataError(name + ": " + e);
        }
    }

    /** Rewrites a data file (through a temporary file, so readers never see half of it). */
    static void save(String name, Object o) {
        Path f = StubServer.data.resolve(name), tmp = StubServer.data.resolve(name + ".tmp");
        try {
            Files.writeString(tmp, Json.writeData(o), UTF_8);
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new DataError(name + ": " + e);
        }
    }

    static Path images() {
        return StubServer.data.resolve("images");
    }

    /** Width and height from a PNG's header, or 0 x 0. */
    static int[] pngSize(String file) {
        byte[] b = new byte[24];
        if (file == null || !file.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) return new int[] {0, 0};
        try (InputStream in = Files.newInputStream(images().resolve(file))) {
            if (in.readNBytes(b, 0, 24) < 24 || b[1] != 'P' || b[2] != 'N' || b[3] != 'G') return new int[] {0, 0};
        } catch (IOException | RuntimeException e) {
            return new int[] {0, 0};
        }
        return new int[] {int32(b, 16), int32(b, 20)};
    }

    static int int32(byte[] b, int i) {
        return (b[i] & 255) << 24 | (b[i + 1] & 255) << 16 | (b[i + 2] & 255) << 8 | (b[i + 3] & 255);
    }
}

/** A tiny JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String s) {
        Json p = new Json(s);
        Object v = p.value();
        if (p.skip() < s.length()) throw p.error("end of text expected");
        return v;
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    /** Takes c (after any whitespace) when it comes next. */
    private boolean next(char c) {
        if (skip() >= s.length() || s.charAt(i) != c) return false;
        i++;
        return true;
    }

    private Object value() {
        if (next('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (next('}')) return m;
            do {
                if (skip() >= s.length() || s.charAt(i) != '"') throw error("key expected");
                String key = string();
                if (!next(':')) throw error("':' expected");
                m.put(key, value());
            } while (next(','));
            if (!next('}')) throw error("'}' expected");
            return m;
        }
        if (next('[')) {
            List<Object> l = new ArrayList<>();
            if (next(']')) return l;
            do l.add(value()); while (next(','));
            if (!next(']')) throw error("']' expected");
            return l;
        }
        if (skip() < s.length() && s.charAt(i) == '"') return string();
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        try {
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        } catch (NumberFormatException e) {
            throw error("value expected");
        }
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        for (i++; ; ) {
            if (i >= s.length()) throw error("unterminated string");
            char c = s.charAt(i++);
            if (c == '"') return sb.toString();
            if (c != '\\' || i >= s.length()) {
                sb.append(c);
                continue;
            }
            c = s.charAt(i++);
            if ("bfnrt".indexOf(c) >= 0) sb.append("\b\f\n\r\t".charAt("bfnrt".indexOf(c)));
            else if (c == 'u' && i + 4 <= s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else sb.append(c);
        }
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at offset " + i);
    }

    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb, 2);
        return sb.toString();
    }

    /** The layout of the data files: each member of the top object on a line, and each element or entry of its arrays and objects. */
    static String writeData(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb, 0);
        return sb.append('\n').toString();
    }

    /** depth 0 is the top of a data file, 1 a member of it (both a line an item), 2 and more compact. */
    private static void write(Object o, StringBuilder sb, int depth) {
        if (o instanceof Map || o instanceof List) {
            boolean map = o instanceof Map;
            Collection<?> items = map ? ((Map<?, ?>) o).entrySet() : (List<?>) o;
            String nl = depth < 2 && !items.isEmpty() ? "\n" : "";
            sb.append(map ? '{' : '[').append(nl);
            boolean first = true;
            for (Object item : items) {
                if (!first) sb.append(',').append(nl);
                first = false;
                if (map) {
                    quote(String.valueOf(((Map.Entry<?, ?>) item).getKey()), sb);
                    sb.append(':');
                    item = ((Map.Entry<?, ?>) item).getValue();
                }
                write(item, sb, depth == 0 && map ? 1 : 2);
            }
            sb.append(nl).append(map ? '}' : ']');
        } else if (o == null) sb.append("null");
        else if (o instanceof Double || o instanceof Float) sb.append(Double.isFinite(((Number) o).doubleValue()) ? o.toString() : "null");
        else if (o instanceof Boolean || o instanceof Number) sb.append(o);
        else quote(String.valueOf(o), sb);
    }

    static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            int k = "\"\\\b\f\n\r\t".indexOf(c);
            if (k >= 0) sb.append('\\').append("\"\\bfnrt".charAt(k));
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> arr(Object o) {
        return o instanceof List ? (List<Object>) o : null;
    }

    /** A list of the objects in o (an array), never null. */
    static List<Map<String, Object>> objs(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List) for (Object e : (List<?>) o) if (obj(e) != null) out.add(obj(e));
        return out;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? null : String.valueOf(v);
    }

    /** An ordered map of key, value, key, value...; null values are left out. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}

/** The Appmaker dashboard (stand-in): dashboard.json, uploads/, installations.json. */
class Dashboard {
    static Resp handle(Req r) {
        String p = r.path;
        try {
            if (p.equals("/dashboard/v1/app_settings.php")) return appSettings(r);
            if (p.equals("/dashboard/v1/registerInstallation.php")) return registerInstallation(r);
            if (p.equals("/dashboard/v1/get_langs.php")) return langs();
            if (p.equals("/help/enable_notification.php")) return help(r);
            if (p.startsWith("/downloads/apps/android/") && p.endsWith(".apk")) return apk(p.substring(24, p.length() - 4));
            if (p.startsWith("/dashboard/agent/uploads/")) {
                Resp f = Resp.file(StubServer.data.resolve("uploads"), p.substring(25));
                if (f != null) return f;
            }
            return notFound(p);
        } catch (DataError e) {
            return Resp.json(500, Json.map("success", false, "error", e.getMessage()));
        }
    }

    static Resp notFound(String path) {
        return Resp.html(404, "404 Not Found", "<h1>Not Found</h1>\n<p>The requested URL " + Json.html(path) + " was not found on this server.</p>", "en");
    }

    static Map<String, Object> app(Map<String, Object> db, String hashedId) {
        for (Map<String, Object> app : Json.objs(db.get("apps"))) {
            if (hashedId != null && hashedId.equals(Json.str(Json.obj(app.get("user")), "hashed_id"))) return app;
        }
        return null;
    }

    /** The terms in lang, else in the app's default language. */
    static Map<String, Object> terms(Map<String, Object> db, Map<String, Object> app, String lang) {
        Map<String, Object> all = Json.obj(db.get("terms"));
        if (all == null) throw new DataError("dashboard.json: no terms");
        Map<String, Object> t = lang == null ? null : Json.obj(all.get(lang));
        if (t == null) t = Json.obj(all.get(Json.str(app, "default_lang")));
        if (t == null) throw new DataError("dashboard.json: no terms in the default language " + Json.str(app, "default_lang"));
        return t;
    }

    static Resp appSettings(Req r) {
        Map<String, Object> db = Data.json("dashboard.json");
        Map<String, Object> app = app(db, r.p("id"));
        if (app == null) return Resp.json(200, new ArrayList<>());
        Map<String, Object> terms = terms(db, app, r.p("request_lang"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("settings", List.of(app.get("settings")));
        out.put("user", List.of(app.get("user")));
        out.put("terms", terms);
        List<Object> testDevices = Json.arr(app.get("test_devices"));
        out.put("is_test_device", testDevices != null && r.p("unique_device_id") != null && testDevices.contains(r.p("unique_device_id")));
        Map<String, Object> brand = faultyBrand(db, r.p("device_manufacturer"));
        if (brand != null) out.put("faulty_phone", Json.map("brand", brand.get("brand"), "lang", terms.get("language")));
        return Resp.json(200, out);
    }

    static Map<String, Object> faultyBrand(Map<String, Object> db, String name) {
        for (Map<String, Object> b : Json.objs(db.get("faulty_brands"))) {
            if (name != null && name.trim().equalsIgnoreCase(Json.str(b, "brand"))) return b;
        }
        return null;
    }

    static Resp registerInstallation(Req r) {
        String device = r.p("device_id"), celebrity = r.p("celebrity_id");
        if (device == null || device.isEmpty() || celebrity == null || celebrity.isEmpty()) return Resp.json(200, Json.map("success", false));
        synchronized (StubServer.LOCK) {
            Path f = StubServer.data.resolve("installations.json");
            List<Object> all = new ArrayList<>();
            if (Files.exists(f)) {
                try {
                    all = Json.arr(Json.parse(Files.readString(f, UTF_8)));
                } catch (IOException | RuntimeException e) {
                    all = null;
                }
                if (all == null) throw new DataError("installations.json: not a JSON array");
            }
            Map<String, Object> entry = new LinkedHashMap<>(r.params());
            entry.put("registered_at", OffsetDateTime.now(ZoneOffset.UTC).format(Graph.TIME));
            all.add(entry);
            Data.save("installations.json", all);
        }
        return Resp.json(200, Json.map("success", true));
    }

    /** Every language the dashboard has terms in. */
    static Resp langs() {
        Map<String, Object> all = Json.obj(Data.json("dashboard.json").get("terms"));
        if (all == null) throw new DataError("dashboard.json: no terms");
        List<Object> list = new ArrayList<>();
        for (Object t : all.values()) list.add(Json.map("language", Json.str(Json.obj(t), "language"), "language_name", Json.str(Json.obj(t), "language_name")));
        return Resp.json(200, Json.map("data", list));
    }

    /** How to let the app's notifications through on a phone of a faulty brand, in lang (else English, else any). */
    static Resp help(Req r) {
        Map<String, Object> brand = faultyBrand(Data.json("dashboard.json"), r.p("phone"));
        if (brand == null) return notFound(r.path);
        Map<String, Object> pages = Json.obj(brand.get("help"));
        String lang = r.p("lang") != null && pages != null && pages.containsKey(r.p("lang")) ? r.p("lang") : "en";
        Map<String, Object> page = pages == null ? null : Json.obj(pages.get(lang));
        if (page == null && pages != null && !pages.isEmpty()) {
            lang = pages.keySet().iterator().next();
            page = Json.obj(pages.get(lang));
        }
        if (page == null) return notFound(r.path);
        String app = r.p("app") == null ? "" : r.p("app"), title = Json.str(page, "title").replace("{app}", app);
        StringBuilder sb = new StringBuilder("<h1>" + Json.html(title) + "</h1>\n<p>"
                + Json.html(String.valueOf(page.get("intro")).replace("{app}", app)) + "</p>\n<ol>\n");
        for (Object step : Json.arr(page.get("steps")) == null ? List.of() : Json.arr(page.get("steps"))) sb.append("<li>").append(Json.html(String.valueOf(step).replace("{app}", app))).append("</li>\n");
        sb.append("</ol>");
        return Resp.html(200, title, sb.toString(), lang);
    }

    /** A stand-in download (a small zip) for each stored app's unique_app_identifier. */
    static Resp apk(String id) {
        for (Map<String, Object> app : Json.objs(Data.json("dashboard.json").get("apps"))) {
            Map<String, Object> user = Json.obj(app.get("user"));
            if (!id.equals(Json.str(user, "unique_app_identifier"))) continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("Stand-in download of the app of " + Json.str(user, "name") + " (" + id + "), version "
                        + Json.str(Json.obj(app.get("settings")), "current_version") + ".\n").getBytes(UTF_8));
                zip.closeEntry();
            } catch (IOException e) {
                throw new DataError("apk: " + e);
            }
            Resp resp = new Resp(200, "application/vnd.android.package-archive", bytes.toByteArray());
            resp.headers.put("Content-Disposition", List.of("attachment; filename=\"" + id + ".apk\""));
            return resp;
        }
        return notFound("/downloads/apps/android/" + id + ".apk");
    }
}

/** A Graph API error, answered as {"error":{...}} with its HTTP status. */
class GraphError extends RuntimeException {
    final int http, code;

    GraphError(int http, int code, String message) {
        super(message);
        this.http = http;
        this.code = code;
    }
}

/** One asked field of the Graph API's fields syntax: name.modifier(arg)...{subfields}. */
class Field {
    String name;
    final Map<String, String> mods = new LinkedHashMap<>();
    List<Field> sub;

    static List<Field> parse(String s) {
        s = s.replaceAll("\\s+", "");
        int[] i = {0};
        List<Field> fields = list(s, i);
        if (i[0] != s.length()) throw syntax(s, i);
        return fields;
    }

    private static List<Field> list(String s, int[] i) {
        List<Field> out = new ArrayList<>();
        while (true) {
            Field f = new Field();
            f.name = word(s, i);
            while (i[0] < s.length() && (s.charAt(i[0]) == '.' || s.charAt(i[0]) == '{')) {
                if (s.charAt(i[0]++) == '{') {
                    f.sub = list(s, i);
                    if (i[0] >= s.length() || s.charAt(i[0]++) != '}') throw syntax(s, i);
                } else {
                    String mod = word(s, i);
                    int close = s.indexOf(')', i[0]);
                    if (i[0] >= s.length() || s.charAt(i[0]) != '(' || close < 0) throw syntax(s, i);
                    f.mods.put(mod, s.substring(i[0] + 1, close));
                    i[0] = close + 1;
                }
            }
            out.add(f);
            if (i[0] < s.length() && s.charAt(i[0]) == ',') i[0]++;
            else return out;
        }
    }

    private static String word(String s, int[] i) {
        int start = i[0];
        while (i[0] < s.length() && (Character.isLetterOrDigit(s.charAt(i[0])) || s.charAt(i[0]) == '_')) i[0]++;
        if (start == i[0]) throw syntax(s, i);
        return s.substring(start, i[0]);
    }

    private static GraphError syntax(String s, int[] i) {
        return new GraphError(400, 100, "Syntax error \"Expected a field name\" at character " + i[0] + ": " + s);
    }
}

/**
 * The Facebook Graph API (stand-in), from graph.json: apps, pages, users (fans, with their access tokens
 * and permissions), posts, albums, photos, events, comments, likes (object id -> user ids), page_size.
 * Images come from images/ through /<id>/picture.
 */
class Graph {
    static final String BASE = "https://graph.facebook.com";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final String[] KINDS = {"apps", "pages", "users", "posts", "albums", "photos", "events", "comments"};
    static final Map<String, String> NODE_TYPES = Map.of("apps", "Application", "pages", "Page", "users", "User", "posts", "Post",
            "albums", "Album", "photos", "Photo", "events", "Event", "comments", "Comment");
    static final Map<String, String> DEFAULT_FIELDS = Map.of("posts", "created_time,message,story,id", "photos", "created_time,name,id",
            "albums", "created_time,name,id", "events", "description,end_time,name,place,start_time,id",
            "comments", "created_time,from,message,like_count,attachment,id", "users", "name,id", "pages", "name,id", "apps", "name,id");
    static final Map<String, String> STATUS_TYPES = Map.of("photo", "added_photos", "link", "shared_story", "video", "added_video",
            "status", "mobile_status_update", "event", "created_event", "offer", "created_offer");
    /** Keys of graph.json objects that are how this stand-in links data, not Graph fields. */
    static final List<String> INTERNAL = List.of("page", "album", "event", "photos", "image", "video", "access_token", "permissions",
            "parent", "cover", "cover_photo", "attachment", "title");

    final Map<String, Object> db;
    final Req r;
    final Map<String, Map<String, Object>> nodes = new HashMap<>();
    final Map<String, String> kinds = new HashMap<>();
    Map<String, Object> user;

    static Resp handle(Req r) {
        synchronized (StubServer.LOCK) {
            try {
                return new Graph(Data.json("graph.json"), r).run();
            } catch (GraphError e) {
                return error(e.http, e.code, e.getMessage());
            } catch (DataError e) {
                return error(500, 1, "An unknown error occurred (" + e.getMessage() + ")");
            }
        }
    }

    static Resp error(int http, int code, String message) {
        return Resp.json(http, Json.map("error", Json.map("message", message, "type", "OAuthException", "code", code, "fbtrace_id", "StubServer")));
    }

    Graph(Map<String, Object> db, Req r) {
        this.db = db;
        this.r = r;
        for (String kind : KINDS) {
            for (Map<String, Object> n : Json.objs(db.get(kind))) {
                nodes.put(Json.str(n, "id"), n);
                kinds.put(Json.str(n, "id"), kind);
            }
        }
    }

    Resp run() {
        List<String> seg = new ArrayList<>();
        for (String s : r.path.split("/")) if (!s.isEmpty()) seg.add(s);
        if (!seg.isEmpty() && seg.get(0).matches("v\\d+\\.\\d+")) seg.remove(0);
        String method = r.method.equals("POST") && r.p("method") != null ? r.p("method").toUpperCase(Locale.ROOT) : r.method;
        if (seg.isEmpty()) throw new GraphError(400, 100, "(#100) Unsupported " + method.toLowerCase(Locale.ROOT) + " request.");
        if (seg.size() > 2) throw new GraphError(400, 2500, "Unknown path components: /" + String.join("/", seg.subList(2, seg.size())));
        if (seg.size() == 2 && method.equals("GET") && (seg.get(1).equals("picture") || seg.get(1).equals("source"))) return media(node(seg.get(0)), seg.get(1));
        auth(seg.get(0));
        Map<String, Object> n = node(seg.get(0).equals("me") ? me() : seg.get(0));
        if (seg.size() == 1) {
            if (!method.equals("GET")) throw new GraphError(400, 100, "(#100) Unsupported " + method.toLowerCase(Locale.ROOT) + " request.");
            return Resp.json(200, render(n, fields(r.p("fields"))));
        }
        String edge = seg.get(1);
        if (method.equals("GET")) return Resp.json(200, edge(n, edge, fields(r.p("fields")), r.params(), true));
        if (method.equals("POST") && edge.equals("comments")) return Resp.json(200, comment(n));
        if ((method.equals("POST") || method.equals("DELETE")) && edge.equals("likes")) return Resp.json(200, like(n, method.equals("POST")));
        throw new GraphError(400, 100, "(#100) Unsupported " + method.toLowerCase(Locale.ROOT) + " request on /" + edge + ".");
    }

    /** access_token: an app token (<known app id>|...) or a user token of graph.json's users; none only for apps. */
    void auth(String id) {
        String token = r.p("access_token");
        if (token == null || token.isEmpty()) {
            if ("apps".equals(kinds.get(id))) return;
            throw new GraphError(400, 104, "An access token is required to request this resource.");
        }
        int bar = token.indexOf('|');
        if (bar > 0 && "apps".equals(kinds.get(token.substring(0, bar)))) return;
        for (Map<String, Object> u : Json.objs(db.get("users"))) {
            if (token.equals(u.get("access_token"))) {
                user = u;
                return;
            }
        }
        throw new GraphError(400, 190, "Invalid OAuth access token.");
    }

    String me() {
        if (user == null) throw new GraphError(400, 2500, "An active access token must be used to query information about the current user.");
        return Json.str(user, "id");
    }

    Map<String, Object> node(String id) {
        Map<String, Object> n = nodes.get(id);
        if (n == null) throw new GraphError(404, 803, "(#803) Some of the aliases you requested do not exist: " + id);
        return n;
    }

    String kind(Map<String, Object> n) {
        return kinds.get(Json.str(n, "id"));
    }

    static List<Field> fields(String s) {
        return s == null || s.trim().isEmpty() ? null : Field.parse(s);
    }

    // ---- rendering nodes

    Map<String, Object> render(Map<String, Object> n, List<Field> fields) {
        if (fields == null) fields = Field.parse(DEFAULT_FIELDS.get(kind(n)));
        Map<String, Object> out = new LinkedHashMap<>();
        for (Field f : fields) {
            Object v = value(n, f);
            if (v != null) out.put(f.name, v);
        }
        out.putIfAbsent("id", n.get("id"));
        return out;
    }

    /** A node that another one points at: {id, name} unless subfields are asked. */
    Object ref(String id, List<Field> sub) {
        Map<String, Object> n = id == null ? null : nodes.get(id);
        if (n == null) return null;
        if (sub != null) return render(n, sub);
        return Json.map("name", n.get("name"), "id", id);
    }

    Object value(Map<String, Object> n, Field f) {
        String kind = kind(n), id = Json.str(n, "id");
        if (hasEdge(kind, f.name)) {
            Map<String, Object> e = edge(n, f.name, f.sub, f.mods, false);
            return f.name.equals("attachments") && Json.arr(e.get("data")).isEmpty() ? null : e;
        }
        switch (f.name) {
            case "id": return id;
            case "from": return ref(from(n), f.sub);
            case "picture": return pictureUrl(n);
            case "updated_time": return n.getOrDefault("updated_time", n.get("created_time"));
            case "link": return link(n);
            case "album": return kind.equals("photos") ? ref(Json.str(n, "album"), f.sub) : null;
            case "event": return kind.equals("photos") ? ref(Json.str(n, "event"), f.sub) : null;
            case "cover_photo": return kind.equals("albums") ? ref(Json.str(n, "cover_photo"), f.sub) : null;
            case "owner": return kind.equals("events") ? ref(Json.str(n, "page"), f.sub) : null;
            case "parent": return kind.equals("comments") && "comments".equals(kinds.get(Json.str(n, "parent"))) ? ref(Json.str(n, "parent"), f.sub) : null;
        }
        Object v = null;
        switch (kind) {
            case "posts": v = postValue(n, f.name); break;
            case "photos": v = photoValue(n, f.name); break;
            case "albums": v = albumValue(n, f.name); break;
            case "events": v = eventValue(n, f.name); break;
            case "comments": v = commentValue(n, f.name); break;
        }
        if (v == null && !INTERNAL.contains(f.name)) v = n.get(f.name);
        return f.sub == null ? v : project(v, f.sub);
    }

    /** Subfields of a plain JSON value (attachments, place...). */
    Object project(Object v, List<Field> sub) {
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) v) out.add(project(e, sub));
            return out;
        }
        Map<String, Object> m = Json.obj(v);
        if (m == null) return v;
        if (m.containsKey("data") && Json.arr(m.get("data")) != null) return Json.map("data", project(m.get("data"), sub));
        Map<String, Object> out = new LinkedHashMap<>();
        for (Field f : sub) {
            if (m.containsKey(f.name)) out.put(f.name, f.sub == null ? m.get(f.name) : project(m.get(f.name), f.sub));
        }
        return out;
    }

    Object postValue(Map<String, Object> n, String name) {
        List<Object> photos = Json.arr(n.get("photos"));
        switch (name) {
            case "status_type": return n.getOrDefault("status_type", STATUS_TYPES.get(Json.str(n, "type")));
            case "object_id": return photos != null && !photos.isEmpty() ? photos.get(0) : null;
            case "full_picture": return pictureUrl(n);
            case "name": return n.get("title");
            case "source": return n.containsKey("video") ? BASE + "/" + n.get("id") + "/source" : null;
            default: return null;
        }
    }

    Object photoValue(Map<String, Object> n, String name) {
        int[] size = Data.pngSize(Json.str(n, "image"));
        switch (name) {
            case "images": return List.of(Json.map("height", size[1], "source", pictureUrl(n), "width", size[0]));
            case "source": return pictureUrl(n);
            case "width": return size[0];
            case "height": return size[1];
            default: return null;
        }
    }

    Object albumValue(Map<String, Object> n, String name) {
        if (name.equals("count")) return list("photos", "album", Json.str(n, "id")).size();
        if (name.equals("can_upload")) return false;
        return null;
    }

    Object eventValue(Map<String, Object> n, String name) {
        if (!name.equals("cover") || nodes.get(Json.str(n, "cover")) == null) return null;
        String photo = Json.str(n, "cover");
        return Json.map("cover_id", photo, "offset_x", 0, "offset_y", 0, "source", pictureUrl(nodes.get(photo)), "id", photo);
    }

    Object commentValue(Map<String, Object> n, String name) {
        String id = Json.str(n, "id");
        switch (name) {
            case "like_count": return likers(id).size();
            case "comment_count": return list("comments", "parent", id).size();
            case "user_likes": return user != null && likers(id).contains(user.get("id"));
            case "can_like": case "can_comment": return user != null;
            case "attachment": return attachment(n);
            default: return null;
        }
    }

    String from(Map<String, Object> n) {
        if (n.containsKey("from")) return Json.str(n, "from");
        if (n.containsKey("page")) return Json.str(n, "page");
        Map<String, Object> container = nodes.get(Json.str(n, n.containsKey("album") ? "album" : "event"));
        return container == null ? null : from(container);
    }

    String link(Map<String, Object> n) {
        String id = Json.str(n, "id");
        switch (kind(n)) {
            case "photos": return "https://www.facebook.com/photo.php?fbid=" + id;
            case "albums": return "https://www.facebook.com/album.php?fbid=" + id;
            case "events": return "https://www.facebook.com/events/" + id + "/";
            case "posts":
                if (n.containsKey("link")) return Json.str(n, "link");
                List<Object> photos = Json.arr(n.get("photos"));
                if (photos != null && !photos.isEmpty()) return link(node(String.valueOf(photos.get(0))));
                if (n.containsKey("video")) return "https://www.facebook.com/" + n.get("page") + "/videos/" + id.replaceFirst(".*_", "") + "/";
                return null;
            default: return Json.str(n, "link");
        }
    }

    /** The image file of a node (photos, pages, users have one; others borrow one), or null. */
    String image(Map<String, Object> n) {
        if (n == null) return null;
        if (n.containsKey("image")) return Json.str(n, "image");
        switch (kind(n)) {
            case "posts":
                List<Object> photos = Json.arr(n.get("photos"));
                return photos == null || photos.isEmpty() ? null : image(nodes.get(String.valueOf(photos.get(0))));
            case "albums": return image(nodes.get(Json.str(n, "cover_photo")));
            case "events": return n.containsKey("cover") ? image(nodes.get(Json.str(n, "cover"))) : image(nodes.get(Json.str(n, "page")));
            case "comments": return image(nodes.get(Json.str(n, "attachment")));
            default: return null;
        }
    }

    String pictureUrl(Map<String, Object> n) {
        return image(n) == null ? null : BASE + "/" + n.get("id") + "/picture";
    }

    Map<String, Object> imageOf(Map<String, Object> n) {
        int[] size = Data.pngSize(image(n));
        return Json.map("height", size[1], "src", pictureUrl(n), "width", size[0]);
    }

    /** GET /<id>/picture (the node's image) and /<id>/source (a video post's file). */
    Resp media(Map<String, Object> n, String what) {
        String file = what.equals("picture") ? image(n) : Json.str(n, "video");
        Resp f = file == null ? null : Resp.file(Data.images(), file);
        if (f == null) throw new GraphError(404, 100, "(#100) Object " + n.get("id") + " has no " + what);
        return f;
    }

    /** The attachment of a post (photo, album of photos, link, video, event) or of a comment, or null. */
    Map<String, Object> attachment(Map<String, Object> n) {
        String id = Json.str(n, "id");
        if (kind(n).equals("comments")) {
            Map<String, Object> photo = nodes.get(Json.str(n, "attachment"));
            if (photo == null) return null;
            return Json.map("media", Json.map("image", imageOf(photo)), "target", Json.map("id", photo.get("id"), "url", link(photo)), "type", "photo", "url", link(photo));
        }
        List<Object> photos = Json.arr(n.get("photos"));
        String type = Json.str(n, "type");
        if (photos != null && photos.size() > 1) {
            List<Object> subs = new ArrayList<>();
            for (Object p : photos) {
                Map<String, Object> photo = node(String.valueOf(p));
                subs.add(Json.map("media", Json.map("image", imageOf(photo)), "target", Json.map("id", photo.get("id"), "url", link(photo)), "type", "photo", "url", link(photo)));
            }
            Map<String, Object> album = nodes.get(Json.str(node(String.valueOf(photos.get(0))), "album"));
            return Json.map("description", n.get("message"), "media", Json.map("image", imageOf(n)), "subattachments", Json.map("data", subs),
                    "target", album == null ? null : Json.map("id", album.get("id"), "url", link(album)),
                    "title", album == null ? null : album.get("name"), "type", "album", "url", album == null ? null : link(album));
        }
        if (photos != null && photos.size() == 1) {
            Map<String, Object> photo = node(String.valueOf(photos.get(0)));
            return Json.map("description", n.get("message"), "media", Json.map("image", imageOf(photo)), "target", Json.map("id", photo.get("id"), "url", link(photo)), "type", "photo", "url", link(photo));
        }
        if ("link".equals(type)) {
            return Json.map("description", n.get("description"), "media", image(n) == null ? null : Json.map("image", imageOf(n)), "target", Json.map("url", n.get("link")),
                    "title", n.get("title"), "type", "share", "url", n.get("link"));
        }
        if ("video".equals(type)) {
            return Json.map("description", n.get("message"), "media", image(n) == null ? null : Json.map("image", imageOf(n)), "target", Json.map("id", id.replaceFirst(".*_", ""), "url", link(n)),
                    "title", n.get("title"), "type", "video_inline", "url", link(n));
        }
        Map<String, Object> event = nodes.get(Json.str(n, "event"));
        if (event != null) {
            return Json.map("description", event.get("description"), "media", image(event) == null ? null : Json.map("image", imageOf(event)),
                    "target", Json.map("id", event.get("id"), "url", link(event)), "title", event.get("name"), "type", "event", "url", link(event));
        }
        return null;
    }

    // ---- edges (lists)

    static boolean hasEdge(String kind, String edge) {
        switch (edge) {
            case "posts": case "feed": case "albums": case "events": return kind.equals("pages");
            case "photos": return kind.equals("pages") || kind.equals("albums") || kind.equals("events");
            case "comments": return List.of("posts", "photos", "albums", "events", "comments").contains(kind);
            case "likes": return List.of("posts", "photos", "albums", "comments").contains(kind);
            case "attachments": return kind.equals("posts");
            default: return false;
        }
    }

    /** The objects of kind whose key is value. */
    List<Map<String, Object>> list(String kind, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : Json.objs(db.get(kind))) if (value != null && value.equals(Json.str(n, key))) out.add(n);
        return out;
    }

    List<Object> likers(String id) {
        Map<String, Object> likes = Json.obj(db.get("likes"));
        List<Object> l = likes == null ? null : Json.arr(likes.get(id));
        return l == null ? new ArrayList<>() : l;
    }

    static long time(Map<String, Object> n) {
        Object t = n.containsKey("start_time") ? n.get("start_time") : n.get("created_time");
        return t == null ? 0 : epoch(String.valueOf(t));
    }

    static long epoch(String s) {
        if (s.matches("-?\\d+")) return Long.parseLong(s);
        if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return OffsetDateTime.parse(s, TIME).toEpochSecond();
    }

    /**
     * GET /<id>/<edge> (top: with paging links) or a field such as likes.limit(0).summary(true) (params are then
     * the modifiers). posts/feed page by time: until=T gives the posts older than T, since=T the newer ones, and
     * paging.next always carries until=<time of the page's last post>. The other edges page by cursors
     * (after/before). limit defaults to page_size.<edge> of graph.json, else 25.
     */
    Map<String, Object> edge(Map<String, Object> n, String edge, List<Field> fields, Map<String, String> params, boolean top) {
        String kind = kind(n), id = Json.str(n, "id");
        if (!hasEdge(kind, edge)) throw new GraphError(400, 100, "(#100) Tried accessing nonexisting field (" + edge + ") on node type (" + NODE_TYPES.get(kind) + ")");
        List<Map<String, Object>> items;
        boolean rendered = true;
        switch (edge) {
            case "posts": case "feed": items = list("posts", "page", id); break;
            case "albums": items = list("albums", "page", id); break;
            case "events": items = list("events", "page", id); break;
            case "photos":
                if (kind.equals("pages")) {
                    items = new ArrayList<>();
                    for (Map<String, Object> a : list("albums", "page", id)) items.addAll(list("photos", "album", Json.str(a, "id")));
                } else items = list("photos", kind.equals("albums") ? "album" : "event", id);
                break;
            case "comments": items = list("comments", "parent", id); break;
            case "likes":
                items = new ArrayList<>();
                for (Object u : likers(id)) if (nodes.containsKey(String.valueOf(u))) items.add(nodes.get(String.valueOf(u)));
                break;
            default:
                items = new ArrayList<>();
                Map<String, Object> a = attachment(n);
                if (a != null) items.add(a);
                rendered = false;
        }
        int total = items.size();
        Comparator<Map<String, Object>> newestFirst = Comparator.comparingLong(Graph::time).reversed();
        if (edge.equals("comments")) {
            if ("reverse_chronological".equals(params.get("order"))) items.sort(newestFirst);
            else items.sort(Comparator.comparingLong(Graph::time));
        } else if (!edge.equals("likes") && rendered) items.sort(newestFirst);
        if (rendered && !edge.equals("likes")) {
            Long until = timeParam(params, "until"), since = timeParam(params, "since");
            items.removeIf(i -> until != null && time(i) >= until || since != null && time(i) <= since);
        }
        int limit = limit(params.get("limit"), edge);
        boolean byTime = edge.equals("posts") || edge.equals("feed");
        int from = 0, to;
        if (!byTime && params.get("after") != null) {
            int k = cursorIndex(items, params.get("after"));
            from = k < 0 ? items.size() : k + 1;
            to = Math.min(items.size(), from + limit);
        } else if (!byTime && params.get("before") != null) {
            int k = cursorIndex(items, params.get("before"));
            to = Math.max(k, 0);
            from = Math.max(0, to - limit);
        } else to = Math.min(items.size(), limit);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> i : items.subList(from, to)) data.add(rendered ? render(i, fields) : fields == null ? i : project(i, fields));
        Map<String, Object> out = Json.map("data", data);
        if (top && !data.isEmpty()) {
            Map<String, Object> first = items.get(from), last = items.get(to - 1);
            if (byTime) {
                out.put("paging", Json.map("previous", url(id, edge, params, limit, "since", String.valueOf(time(first)), "__previous", "1"),
                        "next", url(id, edge, params, limit, "until", String.valueOf(time(last)), "__paging_token", cursor(last))));
            } else {
                out.put("paging", Json.map("cursors", Json.map("before", cursor(first), "after", cursor(last)),
                        "previous", from > 0 ? url(id, edge, params, limit, "before", cursor(first)) : null,
                        "next", to < items.size() ? url(id, edge, params, limit, "after", cursor(last)) : null));
            }
        }
        boolean summary = "true".equals(params.get("summary")) || "1".equals(params.get("summary"));
        if (summary && edge.equals("likes")) {
            out.put("summary", Json.map("total_count", total, "can_like", user != null, "has_liked", user != null && likers(id).contains(user.get("id"))));
        } else if (summary && edge.equals("comments")) {
            out.put("summary", Json.map("order", "reverse_chronological".equals(params.get("order")) ? "reverse_chronological" : "chronological", "total_count", total, "can_comment", user != null));
        } else if (summary) out.put("summary", Json.map("total_count", total));
        return out;
    }

    Long timeParam(Map<String, String> params, String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) return null;
        try {
            return epoch(v);
        } catch (RuntimeException e) {
            throw new GraphError(400, 100, "(#100) The parameter " + name + " must be a unix time or a date");
        }
    }

    int limit(String v, String edge) {
        if (v != null) {
            try {
                return Math.max(0, Integer.parseInt(v.trim()));
            } catch (NumberFormatException e) {
                throw new GraphError(400, 100, "(#100) The parameter limit must be a number");
            }
        }
        Map<String, Object> sizes = Json.obj(db.get("page_size"));
        Object size = sizes == null ? null : sizes.get(edge.equals("feed") ? "posts" : edge);
        return size instanceof Number ? ((Number) size).intValue() : 25;
    }

    static String cursor(Map<String, Object> n) {
        Object id = n.containsKey("id") ? n.get("id") : Json.write(n);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(id).getBytes(UTF_8));
    }

    static int cursorIndex(List<Map<String, Object>> items, String c) {
        for (int i = 0; i < items.size(); i++) if (cursor(items.get(i)).equals(c)) return i;
        return -1;
    }

    /** A paging URL: this request's params (less the paging ones) with limit and the given ones. */
    static String url(String id, String edge, Map<String, String> params, int limit, String... paging) {
        Map<String, String> q = new LinkedHashMap<>(params);
        for (String k : List.of("until", "since", "after", "before", "offset", "__paging_token", "__previous", "method")) q.remove(k);
        q.put("limit", String.valueOf(limit));
        for (int i = 0; i < paging.length; i += 2) q.put(paging[i], paging[i + 1]);
        return BASE + "/v2.4/" + id + "/" + edge + "?" + Forms.encode(q);
    }

    // ---- writes: a user token with publish_actions is needed

    void writer() {
        if (user == null) throw new GraphError(403, 200, "(#200) Permissions error");
        List<Object> perms = Json.arr(user.get("permissions"));
        if (perms == null || !perms.contains("publish_actions")) throw new GraphError(403, 200, "(#200) Requires extended permission: publish_actions");
    }

    /** POST /<id>/comments with message: stores the comment, answers its id. */
    Map<String, Object> comment(Map<String, Object> n) {
        if (!hasEdge(kind(n), "comments")) throw new GraphError(400, 100, "(#100) Tried accessing nonexisting field (comments) on node type (" + NODE_TYPES.get(kind(n)) + ")");
        writer();
        String message = r.p("message");
        if (message == null || message.trim().isEmpty()) throw new GraphError(400, 100, "(#100) Missing message or attachment");
        long max = 0;
        for (Map<String, Object> c : Json.objs(db.get("comments"))) {
            String digits = Json.str(c, "id").replaceFirst(".*_", "");
            if (digits.matches("\\d{1,18}")) max = Math.max(max, Long.parseLong(digits));
        }
        String id = String.valueOf(max + 1);
        List<Object> comments = Json.arr(db.get("comments"));
        if (comments == null) db.put("comments", comments = new ArrayList<>());
        comments.add(Json.map("id", id, "parent", n.get("id"), "from", user.get("id"), "message", message,
                "created_time", OffsetDateTime.now(ZoneOffset.UTC).format(TIME)));
        Data.save("graph.json", db);
        return Json.map("id", id);
    }

    /** POST (on) or DELETE (off) /<id>/likes: stores the user's like. */
    Map<String, Object> like(Map<String, Object> n, boolean on) {
        if (!hasEdge(kind(n), "likes")) throw new GraphError(400, 100, "(#100) Tried accessing nonexisting field (likes) on node type (" + NODE_TYPES.get(kind(n)) + ")");
        writer();
        Map<String, Object> likes = Json.obj(db.get("likes"));
        if (likes == null) db.put("likes", likes = new LinkedHashMap<>());
        String id = Json.str(n, "id");
        List<Object> l = likers(id);
        l.remove(user.get("id"));
        if (on) l.add(user.get("id"));
        if (l.isEmpty()) likes.remove(id);
        else likes.put(id, l);
        Data.save("graph.json", db);
        return Json.map("success", true);
    }
}

/**
 * The Instagram API v1 (stand-in), from instagram.json: clients (client ids), users, media (with tags,
 * likes counts), comments, page_size. Images come from images/ through /images/<file>.
 */
class Instagram {
    static final String BASE = "https://api.instagram.com";

    static Resp error(int http, String type, String message) {
        return Resp.json(http, Json.map("meta", Json.map("error_type", type, "code", http, "error_message", message)));
    }

    static Resp handle(Req r) {
        List<String> seg = new ArrayList<>();
        for (String s : r.path.split("/")) if (!s.isEmpty()) seg.add(s);
        if (seg.size() == 2 && seg.get(0).equals("images") && r.method.equals("GET")) {
            Resp f = Resp.file(Data.images(), seg.get(1));
            return f != null ? f : error(404, "APINotFoundError", "no such image");
        }
        Map<String, Object> db;
        try {
            db = Data.json("instagram.json");
        } catch (DataError e) {
            return error(500, "APIError", e.getMessage());
        }
        if (seg.isEmpty() || !seg.get(0).equals("v1")) return error(404, "APINotFoundError", "this endpoint does not exist");
        String client = r.p("client_id");
        if ((client == null || client.isEmpty()) && r.p("access_token") == null) return error(400, "OAuthParameterException", "Missing client_id or access_token URL parameter.");
        boolean known = false;
        for (Object c : Json.arr(db.get("clients")) == null ? List.of() : Json.arr(db.get("clients"))) known |= String.valueOf(c).equals(client);
        if (!known) return error(400, "OAuthClientException", "The client_id provided is invalid and does not match a valid application.");
        if (!r.method.equals("GET")) return error(405, "APIMethodNotAllowedError", "this endpoint only accepts GET requests");
        List<Map<String, Object>> media = Json.objs(db.get("media"));
        String path = "/" + String.join("/", seg);
        try {
            if (seg.size() == 5 && seg.get(1).equals("users") && seg.get(3).equals("media") && seg.get(4).equals("recent")) {
                if (user(db, seg.get(2)) == null) return error(400, "APINotFoundError", "this user does not exist");
                media.removeIf(m -> !seg.get(2).equals(Json.str(m, "user")));
                return page(db, media, r, path + "/", false);
            }
            if (seg.size() == 5 && seg.get(1).equals("tags") && seg.get(3).equals("media") && seg.get(4).equals("recent")) {
                String tag = seg.get(2).toLowerCase(Locale.ROOT);
                media.removeIf(m -> Json.arr(m.get("tags")) == null || !Json.arr(m.get("tags")).contains(tag));
                return page(db, media, r, path + "/", true);
            }
            if (seg.size() == 3 && seg.get(1).equals("users")) {
                Map<String, Object> u = user(db, seg.get(2));
                if (u == null) return error(400, "APINotFoundError", "this user does not exist");
                long count = media.stream().filter(m -> seg.get(2).equals(Json.str(m, "user"))).count();
                Map<String, Object> out = user(db, u);
                out.put("counts", Json.map("media", count));
                return ok(null, out);
            }
            if (seg.size() >= 3 && seg.size() <= 4 && seg.get(1).equals("media")) {
                Map<String, Object> m = media.stream().filter(x -> seg.get(2).equals(Json.str(x, "id"))).findFirst().orElse(null);
                if (m == null) return error(400, "APINotFoundError", "invalid media id");
                if (seg.size() == 3) return ok(null, media(db, m));
                if (!seg.get(3).equals("comments")) return error(404, "APINotFoundError", "this endpoint does not exist");
                List<Object> data = new ArrayList<>();
                List<Map<String, Object>> comments = comments(db, seg.get(2));
                comments.sort(Comparator.comparingLong(c -> Long.parseLong(Json.str(c, "created_time"))));
                for (Map<String, Object> c : comments) {
                    data.add(Json.map("created_time", Json.str(c, "created_time"), "text", c.get("text"), "from", user(db, user(db, Json.str(c, "from"))), "id", Json.str(c, "id")));
                }
                return ok(null, data);
            }
        } catch (NumberFormatException e) {
            return error(400, "APIInvalidParametersError", "invalid parameters: " + e.getMessage());
        }
        return error(404, "APINotFoundError", "this endpoint does not exist");
    }

    static Resp ok(Map<String, Object> pagination, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (pagination != null) out.put("pagination", pagination);
        out.put("meta", Json.map("code", 200));
        out.put("data", data);
        return Resp.json(200, out);
    }

    /** Newest first; max_id gives the media older than that id, min_id the newer ones; count (else page_size) a page. */
    static Resp page(Map<String, Object> db, List<Map<String, Object>> media, Req r, String path, boolean tag) {
        media.sort(Comparator.comparingLong(Instagram::number).reversed());
        String max = r.p("max_id"), min = r.p("min_id");
        if (max != null && !max.isEmpty()) media.removeIf(m -> number(m) >= idNumber(max));
        if (min != null && !min.isEmpty()) media.removeIf(m -> number(m) <= idNumber(min));
        Object size = db.get("page_size");
        int count = r.p("count") != null ? Integer.parseInt(r.p("count")) : size instanceof Number ? ((Number) size).intValue() : 20;
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> m : media.subList(0, Math.min(count, media.size()))) data.add(media(db, m));
        Map<String, Object> pagination = new LinkedHashMap<>();
        if (media.size() > count && count > 0) {
            String next = Json.str(media.get(count - 1), "id");
            Map<String, String> q = r.params();
            q.remove("max_id");
            q.put("max_id", next);
            pagination.put("next_url", BASE + path + "?" + Forms.encode(q));
            pagination.put("next_max_id", next);
            if (tag) pagination.put("next_max_tag_id", next);
        }
        return ok(pagination, data);
    }

    static long number(Map<String, Object> m) {
        return idNumber(Json.str(m, "id"));
    }

    static long idNumber(String id) {
        return Long.parseLong(id.replaceFirst("_.*", ""));
    }

    static Map<String, Object> user(Map<String, Object> db, String id) {
        for (Map<String, Object> u : Json.objs(db.get("users"))) if (id != null && id.equals(Json.str(u, "id"))) return u;
        return null;
    }

    static Map<String, Object> user(Map<String, Object> db, Map<String, Object> u) {
        if (u == null) return null;
        return Json.map("username", u.get("username"), "profile_picture", BASE + "/images/" + u.get("image"), "id", Json.str(u, "id"), "full_name", u.get("full_name"));
    }

    static List<Map<String, Object>> comments(Map<String, Object> db, String mediaId) {
        List<Map<String, Object>> out = Json.objs(db.get("comments"));
        out.removeIf(c -> !mediaId.equals(Json.str(c, "media")));
        return out;
    }

    static Map<String, Object> media(Map<String, Object> db, Map<String, Object> m) {
        String id = Json.str(m, "id"), image = Json.str(m, "image"), created = Json.str(m, "created_time");
        int[] size = Data.pngSize(image);
        Map<String, Object> img = Json.map("url", BASE + "/images/" + image, "width", size[0], "height", size[1]);
        Map<String, Object> author = user(db, user(db, Json.str(m, "user")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("attribution", null);
        out.put("tags", m.getOrDefault("tags", List.of()));
        out.put("type", m.getOrDefault("type", "image"));
        out.put("location", m.get("location"));
        out.put("comments", Json.map("count", comments(db, id).size()));
        out.put("filter", m.getOrDefault("filter", "Normal"));
        out.put("created_time", created);
        out.put("link", "https://instagram.com/p/" + Long.toString(idNumber(id) * 7919 + 123456789L, 36) + "/");
        out.put("likes", Json.map("count", m.getOrDefault("likes", 0L)));
        out.put("images", Json.map("low_resolution", img, "thumbnail", img, "standard_resolution", img));
        if (m.containsKey("video")) {
            Map<String, Object> video = Json.map("url", BASE + "/images/" + m.get("video"), "width", size[0], "height", size[1]);
            out.put("videos", Json.map("low_bandwidth", video, "low_resolution", video, "standard_resolution", video));
        }
        out.put("users_in_photo", List.of());
        out.put("caption", m.get("caption") == null ? null
                : Json.map("created_time", created, "text", m.get("caption"), "from", author, "id", "17" + idNumber(id)));
        out.put("user_has_liked", false);
        out.put("id", id);
        out.put("user", author);
        return out;
    }
}

/** The Play store (stand-in), from store.json: the apps published there. */
class Store {
    static Resp handle(Req r) {
        Map<String, Object> db;
        try {
            db = Data.json("store.json");
        } catch (DataError e) {
            return Resp.html(500, "Error", "<h1>Server Error</h1><p>" + Json.html(e.getMessage()) + "</p>", "en");
        }
        String id = r.p("id");
        if (r.path.equals("/store/apps/details") && id != null) {
            for (Map<String, Object> app : Json.objs(db.get("apps"))) {
                if (!id.equals(Json.str(app, "id"))) continue;
                String title = Json.str(app, "title");
                return Resp.html(200, title + " - Android Apps on Google Play",
                        "<h1 itemprop=\"name\">" + Json.html(title) + "</h1>\n<div itemprop=\"author\">" + Json.html(Json.str(app, "developer")) + "</div>\n"
                                + "<div itemprop=\"softwareVersion\">" + Json.html(Json.str(app, "version")) + "</div>\n"
                                + "<p itemprop=\"description\">" + Json.html(Json.str(app, "description")) + "</p>\n"
                                + "<a href=\"market://details?id=" + Json.html(id) + "\">Install</a>", "en");
            }
        }
        return Resp.html(404, "Not Found", "<h1>We're sorry, the requested URL was not found on this server.</h1>", "en");
    }
}
