// StubServer: the stand-in, for tests and local runs of the app on this machine only, for every outside server
// the app it.neokree.example calls:
//   - the Appmaker dashboard: appmaker.example, fanpage-dashboard.example, api.example (app settings,
//     installations, languages, uploads, help page, APKs),
//   - the Facebook Graph API: graph.facebook.com (page posts, albums, photos, events, comments, likes),
//   - the Instagram API: api.instagram.com (user and tag media, media comments),
//   - the Play store: play.google.com (app pages).
// It answers from the files of a data folder (dashboard.json, graph.json, instagram.json, store.json, uploads/,
// images/), read on every request, stores there what the app posts and appends each request to
// <dataDir>/requests.log. Run as root (http on 127.0.0.1:80, https on 127.0.0.1:443 with stub.p12 beside it):
//   java stubs/server/StubServer.java <dataDir>
// The JDK's HttpServer answers; a small gate in front of it takes both ports' connections because the Facebook
// SDK asks targets such as //v2.3/<page>/events, which that server refuses: the gate makes them /v2.3/...

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static Path data, images;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[0]).toAbsolutePath();
        images = data.resolve("images");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer inner = HttpServer.create(new InetSocketAddress(loopback, 0), 64);
        inner.createContext("/", StubServer::exchange);
        inner.setExecutor(Executors.newCachedThreadPool());
        inner.start();

        char[] password = "changeit".toCharArray();
        Path source = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(source.resolveSibling("stub.p12").toFile(), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        gate(new ServerSocket(80, 64, loopback), inner.getAddress().getPort());
        gate(tls.getServerSocketFactory().createServerSocket(443, 64, loopback), inner.getAddress().getPort());
        System.out.println("StubServer: http 127.0.0.1:80, https 127.0.0.1:443, data " + data);
    }

    /**
     * Takes the connections of a port to the inner server, one request each: the target's leading slashes made one,
     * with a header giving it as received (for requests.log), and Connection: close.
     */
    static void gate(ServerSocket server, int innerPort) {
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> forward(client, innerPort)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static void forward(Socket client, int innerPort) {
        try (client; Socket inner = new Socket("127.0.0.1", innerPort)) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            StringBuilder line = new StringBuilder();
            for (int b; (b = in.read()) != '\n'; line.append((char) b)) {
                if (b < 0) return;
            }
            String[] parts = line.toString().trim().split(" ");
            if (parts.length != 3) return;
            OutputStream out = inner.getOutputStream();
            out.write((parts[0] + " " + parts[1].replaceFirst("^//+", "/") + " " + parts[2]
                    + "\r\nX-Stub-Target: " + parts[1] + "\r\nConnection: close\r\n").getBytes(ISO_8859_1));
            new Thread(() -> copy(in, out)).start();
            copy(inner.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    static void copy(InputStream in, OutputStream out) {
        try {
            in.transferTo(out);
        } catch (IOException e) {
            // either side closed
        }
    }

    static void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = answer(new Req(ex));
        } catch (Fail f) {
            resp = f.resp;
        } catch (Exception e) { // such as a broken data file
            e.printStackTrace();
            resp = Resp.json(500, Obj.of("error", Obj.of("message", e.toString(), "code", 1)));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type());
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(resp.status(), resp.body().length == 0 ? -1 : resp.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body());
        }
    }

    /** One request at a time, so that each answer has the data files to itself. */
    static synchronized Resp answer(Req r) throws Exception {
        Files.writeString(data.resolve("requests.log"), r.line() + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return switch (r.host) {
            case "appmaker.example", "fanpage-dashboard.example", "api.example" -> Dashboard.handle(r);
            case "graph.facebook.com" -> new Graph(r).run();
            case "api.instagram.com" -> Instagram.handle(r);
            case "play.google.com" -> Dashboard.store(r);
            default -> Resp.notFound();
        };
    }

    static Obj read(String name) throws IOException {
        return (Obj) Json.parse(Files.readString(data.resolve(name)));
    }

    /** Rewrites a data file (through a temporary file, so readers never see half of it). */
    static void save(String name, Object o) throws IOException {
        Path tmp = data.resolve(name + ".tmp");
        Files.writeString(tmp, Json.write(o, true) + "\n");
        Files.move(tmp, data.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Width and height of a PNG of images/, from its header; 0 x 0 when there is none. */
    static int[] pngSize(String file) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(images.resolve(file)))) {
            in.skipNBytes(16);
            return new int[] {in.readInt(), in.readInt()};
        } catch (IOException | RuntimeException e) {
            return new int[] {0, 0};
        }
    }
}

/** One request: method, host (no port), decoded path, target as sent, and the query and body params. */
class Req {
    final String method, host, path, target;
    final Map<String, String> query, body;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        path = ex.getRequestURI().getPath();
        target = ex.getRequestHeaders().getFirst("X-Stub-Target");
        query = form(ex.getRequestURI().getRawQuery());
        byte[] raw = ex.getRequestBody().readAllBytes();
        if (raw.length > 0 && "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) { // the Facebook SDK's
            raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
        }
        body = form(new String(raw, UTF_8));
    }

    /** A param from the body, else from the query string. */
    String p(String name) {
        return body.getOrDefault(name, query.get(name));
    }

    /** All params, query first, body after (body wins). */
    Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<>(query);
        all.putAll(body);
        return all;
    }

    /** The requests.log line: METHOD host path?query [body params]. */
    String line() {
        return method + " " + host + " " + target + (body.isEmpty() ? "" : " [" + encode(body) + "]");
    }

    static Map<String, String> form(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        return out;
    }

    static String encode(Map<String, String> params) {
        StringJoiner s = new StringJoiner("&");
        params.forEach((k, v) -> s.add(URLEncoder.encode(k, UTF_8) + "=" + URLEncoder.encode(v, UTF_8)));
        return s.toString();
    }
}

record Resp(int status, String type, byte[] body) {
    static Resp json(int status, Object o) {
        return new Resp(status, "application/json; charset=UTF-8", Json.write(o, false).getBytes(UTF_8));
    }

    /** A page of the given title and body (both HTML). */
    static Resp html(int status, String title, String body) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n" + body + "\n</body></html>";
        return new Resp(status, "text/html; charset=UTF-8", page.getBytes(UTF_8));
    }

    static Resp notFound() {
        return html(404, "Not Found", "<h1>Not Found</h1>");
    }

    /** A file of dir by plain name. */
    static Resp file(Path dir, String name) throws IOException {
        Path f = dir.resolve(name);
        if (!name.matches("[\\w-][\\w.-]*") || !Files.isRegularFile(f)) return notFound();
        return new Resp(200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f));
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/** An answer given by throwing it: an error status and its JSON body. */
class Fail extends RuntimeException {
    final Resp resp;

    Fail(int status, Object body) {
        super(null, null, false, false);
        resp = Resp.json(status, body);
    }
}

/** A JSON object, with typed getters. */
class Obj extends LinkedHashMap<String, Object> {
    /** An object of key, value, key, value...; null values are left out. */
    static Obj of(Object... kv) {
        Obj o = new Obj();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    String str(String key) {
        return Objects.toString(get(key), null);
    }

    Obj obj(String key) {
        return (Obj) get(key);
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String key) {
        return (List<Object>) get(key);
    }

    /** A new list of the objects of an array (empty when there is none). */
    List<Obj> objs(String key) {
        List<Obj> out = new ArrayList<>();
        if (get(key) != null) for (Object o : list(key)) out.add((Obj) o);
        return out;
    }
}

/** A tiny JSON reader and writer: objects are Objs, arrays ArrayLists, numbers Long or Double. */
class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String s) {
        Json p = new Json(s);
        Object v = p.value();
        if (p.skip() < s.length()) throw p.error();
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

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at offset " + i);
    }

    private Object value() {
        if (next('{')) {
            Obj o = new Obj();
            if (next('}')) return o;
            do {
                if (!next('"')) throw error();
                String key = string();
                if (!next(':')) throw error();
                o.put(key, value());
            } while (next(','));
            if (!next('}')) throw error();
            return o;
        }
        if (next('[')) {
            List<Object> l = new ArrayList<>();
            if (next(']')) return l;
            do l.add(value()); while (next(','));
            if (!next(']')) throw error();
            return l;
        }
        if (next('"')) return string();
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error();
        return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    /** The rest of a string whose opening quote is taken. */
    private String string() {
        StringBuilder sb = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; sb.append(c)) {
            if (c != '\\') continue;
            c = s.charAt(i++);
            if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
            else if (c == 'u') {
                c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                i += 4;
            }
        }
        return sb.toString();
    }

    /** Compact; or as the data files are: each member of the top object, and each item of its arrays and objects, a line. */
    static String write(Object o, boolean lines) {
        StringBuilder sb = new StringBuilder();
        write(o, sb, lines ? 0 : 2);
        return sb.toString();
    }

    /** depth 0 is the top of a data file, 1 a member of it (both an item a line), 2 and more compact. */
    private static void write(Object o, StringBuilder sb, int depth) {
        if (o instanceof Map || o instanceof List) {
            boolean map = o instanceof Map;
            Collection<?> items = map ? ((Map<?, ?>) o).entrySet() : (List<?>) o;
            String nl = depth < 2 && !items.isEmpty() ? "\n" : "", comma = "";
            sb.append(map ? '{' : '[').append(nl);
            for (Object item : items) {
                sb.append(comma);
                comma = "," + nl;
                if (map) {
                    quote(((Map.Entry<?, ?>) item).getKey(), sb);
                    sb.append(':');
                    item = ((Map.Entry<?, ?>) item).getValue();
                }
                write(item, sb, depth == 0 && map ? 1 : 2);
            }
            sb.append(nl).append(map ? '}' : ']');
        } else if (o instanceof String) {
            quote(o, sb);
        } else {
            sb.append(o); // a number, a boolean or null
        }
    }

    static void quote(Object o, StringBuilder sb) {
        sb.append('"');
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}

/** The Appmaker dashboard: dashboard.json, uploads/, installations.json; and the Play store: store.json. */
class Dashboard {
    static Resp handle(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/dashboard/v1/app_settings.php")) return appSettings(r);
        if (p.equals("/dashboard/v1/registerInstallation.php")) return registerInstallation(r);
        if (p.equals("/dashboard/v1/get_langs.php")) return langs();
        if (p.equals("/help/enable_notification.php")) return help(r);
        if (p.startsWith("/downloads/apps/android/") && p.endsWith(".apk")) return apk(p.substring(24, p.length() - 4));
        if (p.startsWith("/dashboard/agent/uploads/")) return Resp.file(StubServer.data.resolve("uploads"), p.substring(25));
        return Resp.notFound();
    }

    /** The app of the user with hashed id id ([] if none), its terms in request_lang, else in its default language. */
    static Resp appSettings(Req r) throws IOException {
        Obj db = StubServer.read("dashboard.json"), app = null;
        for (Obj a : db.objs("apps")) if (a.obj("user").str("hashed_id").equals(r.p("id"))) app = a;
        if (app == null) return Resp.json(200, List.of());
        Obj terms = (Obj) db.obj("terms").getOrDefault(r.p("request_lang"), db.obj("terms").get(app.get("default_lang")));
        Obj out = Obj.of("settings", List.of(app.get("settings")), "user", List.of(app.get("user")), "terms", terms,
                "is_test_device", app.list("test_devices").contains(r.p("unique_device_id")));
        Obj brand = faultyBrand(db, r.p("device_manufacturer"));
        if (brand != null) out.put("faulty_phone", Obj.of("brand", brand.get("brand"), "lang", terms.get("language")));
        return Resp.json(200, out);
    }

    static Obj faultyBrand(Obj db, String name) {
        for (Obj b : db.objs("faulty_brands")) if (b.str("brand").equalsIgnoreCase(name)) return b;
        return null;
    }

    static Resp registerInstallation(Req r) throws IOException {
        Obj entry = new Obj();
        entry.putAll(r.params());
        if ("".equals(entry.getOrDefault("device_id", "")) || "".equals(entry.getOrDefault("celebrity_id", ""))) {
            return Resp.json(200, Obj.of("success", false));
        }
        Path f = StubServer.data.resolve("installations.json");
        List<Object> all = new ArrayList<>();
        if (Files.exists(f)) all.addAll((List<?>) Json.parse(Files.readString(f)));
        entry.put("registered_at", Graph.now());
        all.add(entry);
        StubServer.save("installations.json", all);
        return Resp.json(200, Obj.of("success", true));
    }

    /** Every language the dashboard has terms in. */
    static Resp langs() throws IOException {
        List<Object> list = new ArrayList<>();
        for (Object t : StubServer.read("dashboard.json").obj("terms").values()) {
            list.add(Obj.of("language", ((Obj) t).get("language"), "language_name", ((Obj) t).get("language_name")));
        }
        return Resp.json(200, Obj.of("data", list));
    }

    /** How to let the app's notifications through on a phone of a faulty brand, in lang, else in English. */
    static Resp help(Req r) throws IOException {
        Obj brand = faultyBrand(StubServer.read("dashboard.json"), r.p("phone"));
        if (brand == null) return Resp.notFound();
        Obj pages = brand.obj("help"), page = pages.obj(pages.containsKey(r.p("lang")) ? r.p("lang") : "en");
        String title = Resp.esc(page.get("title")), app = Resp.esc(r.query.getOrDefault("app", ""));
        StringBuilder html = new StringBuilder("<h1>" + title + "</h1>\n<p>" + Resp.esc(page.get("intro")) + "</p>\n<ol>\n");
        for (Object step : page.list("steps")) html.append("<li>").append(Resp.esc(step)).append("</li>\n");
        return Resp.html(200, title.replace("{app}", app), (html + "</ol>").replace("{app}", app));
    }

    /** A stand-in download for each app's unique_app_identifier. */
    static Resp apk(String id) throws IOException {
        for (Obj app : StubServer.read("dashboard.json").objs("apps")) {
            if (!id.equals(app.obj("user").get("unique_app_identifier"))) continue;
            String text = "Stand-in APK of " + app.obj("user").get("name") + " " + app.obj("settings").get("current_version");
            return new Resp(200, "application/vnd.android.package-archive", text.getBytes(UTF_8));
        }
        return Resp.notFound();
    }

    /** The Play store's page of a published app. */
    static Resp store(Req r) throws IOException {
        for (Obj app : StubServer.read("store.json").objs("apps")) {
            if (r.path.equals("/store/apps/details") && app.get("id").equals(r.p("id"))) {
                String title = Resp.esc(app.get("title"));
                return Resp.html(200, title, "<h1>" + title + "</h1>\n<p>" + Resp.esc(app.get("description")) + "</p>");
            }
        }
        return Resp.notFound();
    }
}

/**
 * The Facebook Graph API, from graph.json: apps, pages, users (with their access tokens and permissions), posts,
 * albums, photos, events, comments, likes (object id -> user ids), page_size. Images: images/ through /<id>/picture.
 */
class Graph {
    static final String BASE = "https://graph.facebook.com";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final Map<String, List<String>> EDGES = Map.of("pages", List.of("posts", "albums", "events"),
            "posts", List.of("comments", "likes"), "albums", List.of("photos", "comments", "likes"),
            "photos", List.of("comments", "likes"), "events", List.of("photos", "comments"), "comments", List.of("likes"));
    /** One asked field: name, modifiers such as .limit(0).summary(true), subfields in {}. */
    static final Pattern FIELD = Pattern.compile("(\\w+)((?:\\.\\w+\\(\\w*\\))*)(?:\\{(.*)\\})?");
    static final Pattern MODIFIER = Pattern.compile("\\.(\\w+)\\((\\w*)\\)");

    final Req r;
    final Obj db;
    final Map<String, Obj> nodes = new HashMap<>();
    final Map<String, String> kinds = new HashMap<>();
    Obj user; // the one whose access token it is, if any

    Graph(Req r) throws IOException {
        this.r = r;
        db = StubServer.read("graph.json");
        for (String kind : List.of("apps", "pages", "users", "posts", "albums", "photos", "events", "comments")) {
            for (Obj n : db.objs(kind)) {
                nodes.put(n.str("id"), n);
                kinds.put(n.str("id"), kind);
            }
        }
    }

    static Fail error(int http, int code, String message) {
        return new Fail(http, Obj.of("error", Obj.of("message", message, "type", "OAuthException", "code", code)));
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).format(TIME);
    }

    /** GET /<id>, /<id>/<edge>, /<id>/picture (a video's /<id>/source); POST /<id>/comments; POST, DELETE /<id>/likes. */
    Resp run() throws IOException {
        List<String> seg = new ArrayList<>(List.of(r.path.substring(1).split("/+")));
        if (seg.get(0).matches("v\\d+\\.\\d+")) seg.remove(0);
        Obj n = node(seg.get(0));
        String edge = seg.size() > 1 ? seg.get(1) : "", method = r.method;
        if (method.equals("GET") && edge.matches("picture|source")) {
            String file = edge.equals("picture") ? image(n) : n.str("video");
            if (file == null) throw error(404, 100, "(#100) " + seg.get(0) + " has no " + edge);
            return Resp.file(StubServer.images, file);
        }
        auth(seg.get(0));
        if (!edge.isEmpty() && !hasEdge(n, edge)) throw error(400, 100, "(#100) Nonexisting field (" + edge + ")");
        if (method.equals("GET") && edge.isEmpty()) return Resp.json(200, render(n, r.p("fields")));
        if (method.equals("GET")) return Resp.json(200, edge(n, edge, r.p("fields"), r.params(), true));
        if (method.equals("POST") && edge.equals("comments")) return Resp.json(200, comment(n));
        if (method.matches("POST|DELETE") && edge.equals("likes")) return Resp.json(200, like(n, method.equals("POST")));
        throw error(400, 100, "(#100) Unsupported " + method + " request");
    }

    /** access_token: an app token (<app id>|...) or a user token of graph.json's users; none only for apps. */
    void auth(String id) {
        String token = r.p("access_token");
        if (token == null && !"apps".equals(kinds.get(id))) throw error(400, 104, "An access token is required");
        if (token == null) return;
        for (Obj u : db.objs("users")) if (token.equals(u.get("access_token"))) user = u;
        String app = token.contains("|") ? token.substring(0, token.indexOf('|')) : null;
        if (user == null && !"apps".equals(kinds.get(app))) throw error(400, 190, "Invalid OAuth access token");
    }

    Obj node(String id) {
        Obj n = nodes.get(id);
        if (n == null) throw error(404, 803, "(#803) Some of the aliases you requested do not exist: " + id);
        return n;
    }

    String kind(Obj n) {
        return kinds.get(n.str("id"));
    }

    boolean hasEdge(Obj n, String edge) {
        return EDGES.getOrDefault(kind(n), List.of()).contains(edge);
    }

    /** A node with the asked fields (else its kind's default ones), which the commas outside {} and () separate. */
    Obj render(Obj n, String fields) {
        if (fields == null) fields = kind(n).equals("comments") ? "created_time,from,message,like_count,attachment" : "name,id";
        Obj out = new Obj();
        for (String field : fields.split(",(?![^{}()]*[})])")) {
            Matcher f = FIELD.matcher(field);
            if (!f.matches()) throw error(400, 100, "Syntax error in fields: " + field);
            Map<String, String> modifiers = new HashMap<>();
            for (Matcher m = MODIFIER.matcher(f.group(2)); m.find(); ) modifiers.put(m.group(1), m.group(2));
            Object v = value(n, f.group(1), f.group(3), modifiers);
            if (v != null) out.put(f.group(1), v);
        }
        out.putIfAbsent("id", n.get("id"));
        return out;
    }

    /** A field of a node: an edge (with the modifiers as its params), a linked node (with the subfields), or a value. */
    Object value(Obj n, String name, String sub, Map<String, String> modifiers) {
        String id = n.str("id");
        if (hasEdge(n, name)) return edge(n, name, sub, modifiers, false);
        return switch (name) {
            case "from" -> ref(n.str(n.containsKey("from") ? "from" : "page"), sub);
            case "album", "cover_photo" -> ref(n.str(name), sub);
            case "picture" -> pictureUrl(n);
            case "link" -> link(n);
            case "source" -> n.containsKey("video") ? BASE + "/" + id + "/source" : null;
            case "images" -> kind(n).equals("photos") ? List.of(picture(n, "source")) : null;
            case "count" -> kind(n).equals("albums") ? list("photos", "album", id).size() : null;
            case "like_count" -> likers(id).size();
            case "attachment" -> attachment(n);
            case "attachments" -> attachment(n) == null ? null : Obj.of("data", List.of(attachment(n))); // one at most
            case "cover" -> n.containsKey("cover") ? Obj.of("id", n.get("cover"), "source", BASE + "/" + n.get("cover") + "/picture")
                    : null;
            default -> n.get(name);
        };
    }

    /** A node that another one points at: {name, id} unless subfields are asked. */
    Obj ref(String id, String sub) {
        return nodes.containsKey(id) ? render(nodes.get(id), sub == null ? "name,id" : sub) : null;
    }

    String link(Obj n) {
        String id = n.str("id"), fb = "https://www.facebook.com/";
        if (n.containsKey("photos")) return link(node(n.list("photos").get(0).toString())); // a photo post
        if (n.containsKey("video")) return fb + n.get("page") + "/videos/" + id.replaceFirst(".*_", "") + "/";
        return switch (kind(n)) {
            case "photos" -> fb + "photo.php?fbid=" + id;
            case "albums" -> fb + "album.php?fbid=" + id;
            case "events" -> fb + "events/" + id + "/";
            default -> n.str("link");
        };
    }

    /** The image file of a node: its own, else its first photo's, its cover's or its attachment's. */
    String image(Obj n) {
        if (n == null || n.containsKey("image")) return n == null ? null : n.str("image");
        if (n.containsKey("photos")) return image(nodes.get(n.list("photos").get(0).toString()));
        for (String key : List.of("cover_photo", "cover", "attachment")) {
            if (n.containsKey(key)) return image(nodes.get(n.str(key)));
        }
        return null;
    }

    String pictureUrl(Obj n) {
        return image(n) == null ? null : BASE + "/" + n.get("id") + "/picture";
    }

    /** The picture of a node as {height, <key>: url, width}. */
    Obj picture(Obj n, String key) {
        int[] size = StubServer.pngSize(image(n));
        return Obj.of("height", size[1], key, pictureUrl(n), "width", size[0]);
    }

    /** The attachment of a post (album of photos, photo, link, video, event) or of a comment (photo), or null. */
    Obj attachment(Obj n) {
        List<Object> photos = n.list("photos");
        Obj photo = nodes.get(photos != null ? photos.get(0).toString() : n.str("attachment")), event = nodes.get(n.str("event"));
        if (photos != null && photos.size() > 1) {
            Obj album = node(photo.str("album")), a = attached("album", album, n, album.get("name"), n.get("message"));
            List<Object> subs = new ArrayList<>();
            for (Object p : photos) subs.add(attached("photo", node(p.toString()), node(p.toString()), null, null));
            a.put("subattachments", Obj.of("data", subs));
            return a;
        }
        if (photo != null) return attached("photo", photo, photo, null, photos == null ? null : n.get("message"));
        if (n.containsKey("link")) return attached("share", n, n, n.get("title"), n.get("description"));
        if (n.containsKey("video")) return attached("video_inline", n, n, n.get("title"), n.get("message"));
        if (event != null) return attached("event", event, event, event.get("name"), event.get("description"));
        return null;
    }

    Obj attached(String type, Obj target, Obj media, Object title, Object description) {
        return Obj.of("description", description, "media", image(media) == null ? null : Obj.of("image", picture(media, "src")),
                "target", Obj.of("id", target.get("id"), "url", link(target)), "title", title, "type", type, "url", link(target));
    }

    /** The objects of kind whose key is value. */
    List<Obj> list(String kind, String key, String value) {
        List<Obj> out = db.objs(kind);
        out.removeIf(n -> !value.equals(n.str(key)));
        return out;
    }

    /** The ids of the users who like an object (graph.json's list, or a new one). */
    @SuppressWarnings("unchecked")
    List<Object> likers(String id) {
        return (List<Object>) db.obj("likes").getOrDefault(id, new ArrayList<>());
    }

    static long time(Obj n) {
        Object t = n.getOrDefault("start_time", n.get("created_time"));
        return t == null ? 0 : epoch(t.toString());
    }

    static long epoch(String s) {
        if (s.matches("\\d+")) return Long.parseLong(s);
        if (s.length() == 10) return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return OffsetDateTime.parse(s, TIME).toEpochSecond();
    }

    static String cursor(Obj n) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(n.get("id").toString().getBytes(UTF_8));
    }

    /**
     * GET /<id>/<edge> (top: with paging), or a field such as likes.limit(0).summary(true) (modifiers as params): comments
     * oldest first, the rest newest first, a page of limit (else page_size.<edge>, else 25) from until=<time> or
     * after=<cursor>. Posts page by time (paging.next has until=<last post's time>), the rest by cursor.
     */
    Obj edge(Obj n, String edge, String fields, Map<String, String> params, boolean top) {
        String id = n.str("id"), until = params.get("until"), after = params.get("after");
        List<Obj> items = switch (edge) {
            case "likes" -> new ArrayList<>(likers(id).stream().map(u -> nodes.get(u.toString())).toList());
            case "comments" -> list("comments", "parent", id);
            case "photos" -> list("photos", kind(n).equals("albums") ? "album" : "event", id);
            default -> list(edge, "page", id);
        };
        int total = items.size();
        Comparator<Obj> oldestFirst = Comparator.comparingLong(Graph::time); // likes: users, no time, kept in order
        items.sort(edge.equals("comments") ? oldestFirst : oldestFirst.reversed());
        if (until != null) items.removeIf(i -> time(i) >= epoch(until));
        int from = after == null ? 0 : items.size(); // after the item of that cursor, else none
        for (int i = 0; after != null && i < items.size(); i++) if (cursor(items.get(i)).equals(after)) from = i + 1;
        String limit = params.getOrDefault("limit", db.obj("page_size").getOrDefault(edge, 25).toString());
        int to = Math.min(items.size(), from + Integer.parseInt(limit));
        List<Object> data = new ArrayList<>();
        for (Obj i : items.subList(from, to)) data.add(render(i, fields));
        Obj out = Obj.of("data", data);
        if (top && from < to) {
            Obj last = items.get(to - 1);
            out.put("paging", edge.equals("posts") ? Obj.of("next", url(id, edge, params, "until", String.valueOf(time(last))))
                    : Obj.of("cursors", Obj.of("before", cursor(items.get(from)), "after", cursor(last)),
                            "next", to < items.size() ? url(id, edge, params, "after", cursor(last)) : null));
        }
        if ("true".equals(params.get("summary"))) {
            Object liked = edge.equals("likes") ? user != null && likers(id).contains(user.get("id")) : null;
            out.put("summary", Obj.of("total_count", total, "has_liked", liked));
        }
        return out;
    }

    /** A paging URL: this request's params, less the paging ones, with key=value. */
    static String url(String id, String edge, Map<String, String> params, String key, String value) {
        Map<String, String> q = new LinkedHashMap<>(params);
        q.keySet().removeAll(List.of("until", "after", "offset"));
        q.put(key, value);
        return BASE + "/v2.4/" + id + "/" + edge + "?" + Req.encode(q);
    }

    /** Writes need a user token with publish_actions. */
    void writer() {
        if (user == null || !user.list("permissions").contains("publish_actions")) {
            throw error(403, 200, "(#200) Requires extended permission: publish_actions");
        }
    }

    /** POST /<id>/comments with message: stores the comment, answers its id. */
    Obj comment(Obj n) throws IOException {
        writer();
        String message = r.p("message");
        if (message == null || message.isBlank()) throw error(400, 100, "(#100) Missing message or attachment");
        long max = 0;
        for (Obj c : db.objs("comments")) max = Math.max(max, Long.parseLong(c.str("id")));
        String id = String.valueOf(max + 1);
        db.list("comments").add(Obj.of("id", id, "parent", n.get("id"), "from", user.get("id"), "message", message,
                "created_time", now()));
        StubServer.save("graph.json", db);
        return Obj.of("id", id);
    }

    /** POST (on) or DELETE (off) /<id>/likes: stores the user's like. */
    Obj like(Obj n, boolean on) throws IOException {
        writer();
        String id = n.str("id");
        List<Object> l = likers(id);
        l.remove(user.get("id"));
        if (on) l.add(user.get("id"));
        if (l.isEmpty()) db.obj("likes").remove(id);
        else db.obj("likes").put(id, l);
        StubServer.save("graph.json", db);
        return Obj.of("success", true);
    }
}

/** The Instagram API v1, from instagram.json: clients, users, media, comments, page_size; images/ through /images/. */
class Instagram {
    static final String BASE = "https://api.instagram.com";

    static Resp handle(Req r) throws IOException {
        String[] seg = r.path.substring(1).split("/");
        if (seg.length == 2 && seg[0].equals("images")) return Resp.file(StubServer.images, seg[1]);
        Obj db = StubServer.read("instagram.json");
        if (!db.list("clients").contains(r.p("client_id"))) {
            return Resp.json(400, Obj.of("meta", Obj.of("code", 400, "error_type", "OAuthClientException")));
        }
        List<Obj> media = db.objs("media");
        String path = String.join("/", seg);
        if (path.matches("v1/users/\\w+/media/recent")) {
            media.removeIf(m -> !seg[2].equals(m.get("user")));
            return page(db, media, r);
        }
        if (path.matches("v1/tags/\\w+/media/recent")) {
            media.removeIf(m -> !((List<?>) m.getOrDefault("tags", List.of())).contains(seg[2].toLowerCase(Locale.ROOT)));
            return page(db, media, r);
        }
        if (!path.matches("v1/media/\\w+/comments")) return Resp.notFound();
        List<Obj> comments = db.objs("comments");
        comments.removeIf(c -> !seg[2].equals(c.get("media")));
        comments.sort(Comparator.comparingLong(c -> Long.parseLong(c.str("created_time"))));
        List<Object> data = new ArrayList<>();
        for (Obj c : comments) {
            data.add(Obj.of("created_time", c.get("created_time"), "text", c.get("text"), "from", user(db, c.get("from")),
                    "id", c.get("id")));
        }
        return ok(null, data);
    }

    static Resp ok(Obj pagination, Object data) {
        return Resp.json(200, Obj.of("pagination", pagination, "meta", Obj.of("code", 200), "data", data));
    }

    /** Newest first; max_id gives the media older than that id; count (else page_size) makes a page. */
    static Resp page(Obj db, List<Obj> media, Req r) {
        media.sort((a, b) -> Long.compare(number(b.get("id")), number(a.get("id"))));
        String max = r.p("max_id");
        if (max != null && !max.isEmpty()) media.removeIf(m -> number(m.get("id")) >= number(max));
        int count = Integer.parseInt(r.query.getOrDefault("count", db.str("page_size")));
        List<Object> data = new ArrayList<>();
        for (Obj m : media.subList(0, Math.min(count, media.size()))) data.add(media(db, m));
        return ok(count > 0 && media.size() > count ? Obj.of("next_max_id", media.get(count - 1).get("id")) : new Obj(), data);
    }

    /** The number of a media id (<number>_<user id>). */
    static long number(Object id) {
        return Long.parseLong(id.toString().replaceFirst("_.*", ""));
    }

    static Obj user(Obj db, Object id) {
        for (Obj u : db.objs("users")) {
            if (u.get("id").equals(id)) {
                return Obj.of("username", u.get("username"), "full_name", u.get("full_name"),
                        "profile_picture", BASE + "/images/" + u.get("image"));
            }
        }
        return null;
    }

    /** A media with what the app reads of it. */
    static Obj media(Obj db, Obj m) {
        int[] size = StubServer.pngSize(m.str("image"));
        Obj image = Obj.of("url", BASE + "/images/" + m.get("image"), "width", size[0], "height", size[1]);
        Obj video = Obj.of("url", BASE + "/images/" + m.get("video"));
        long comments = db.objs("comments").stream().filter(c -> m.get("id").equals(c.get("media"))).count();
        return Obj.of("id", m.get("id"), "type", m.get("type"), "created_time", m.get("created_time"),
                "caption", m.get("caption") == null ? null : Obj.of("text", m.get("caption")),
                "link", "https://instagram.com/p/" + m.get("id") + "/", "images", Obj.of("standard_resolution", image),
                "videos", m.containsKey("video") ? Obj.of("standard_resolution", video) : null,
                "comments", Obj.of("count", comments), "likes", Obj.of("count", m.getOrDefault("likes", 0L)));
    }
}
