/*
 * A stand-in for the app's backend, which can't be had here.
 *
 * It serves the app's fixed hosts (mapped to 127.0.0.1 by stubs/hosts) on 127.0.0.1:80 (http) and
 * 127.0.0.1:443 (https, key and certificate from target/server.p12). Every answer is computed from
 * the catalogue in stubs/backend/catalogue.tsv and from the request; registrations and feedback are
 * kept in memory so tests can read them. Paths are relative to the working directory, which is the
 * project root under Maven. Plain JDK only (com.sun.net.httpserver, ImageIO); no JSON library.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class BackendStub {
    static final String CATALOGUE = "stubs/backend/catalogue.tsv";
    static final String KEYSTORE = "target/server.p12";
    static final char[] PASSWORD = "changeit".toCharArray();

    /** One catalogue row: a category (count = its number of wallpapers) or a wallpaper (count = downloads). */
    record Item(long id, String name, String image, long category, int count) {}

    private static final List<Item> categories = new ArrayList<>();
    private static final List<Item> wallpapers = new ArrayList<>();
    private static final Map<String, String> settings = new LinkedHashMap<>();
    private static final Set<String> images = new HashSet<>();

    private static final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> userIds = new LinkedHashMap<>(); // deviceId -> userId

    private static boolean started;

    private BackendStub() {}

    /** Starts the http and https servers once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (started) return;
        try {
            loadCatalogue(Path.of(CATALOGUE));
            SSLContext ssl = sslContext(Path.of(KEYSTORE));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // Each server's dispatcher thread takes its daemon flag from the thread that starts it,
            // so they are started from a daemon thread: they must never keep a test JVM alive.
            Thread starter = new Thread(() -> {
                for (HttpServer server : List.of(http, https)) {
                    server.createContext("/", BackendStub::handle);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "backend-stub");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
    }

    /** Parsed bodies of every POST /public/register, in order (keys fcm, deviceName, deviceId, ...). */
    public static List<Map<String, String>> registrations() { return copy(registrations); }

    /** Parsed bodies of every accepted POST /public/feedback (keys name, email, number, message). */
    public static List<Map<String, String>> feedback() { return copy(feedback); }

    /** Every request received, as "METHOD host/path?query", in order. */
    public static List<String> requests() { return copy(requests); }

    /** Forgets registrations, feedback and the request log (the catalogue stays). */
    public static void reset() {
        registrations.clear();
        feedback.clear();
        requests.clear();
        synchronized (userIds) { userIds.clear(); }
    }

    /** Runs the stand-in on its own, until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
        new java.util.concurrent.CountDownLatch(1).await();
    }

    // ---- catalogue ----

    static void loadCatalogue(Path file) throws Exception {
        for (Collection<?> c : List.of(categories, wallpapers, settings.keySet(), images)) c.clear();
        Map<Long, Integer> perCategory = new HashMap<>();
        List<String[]> cats = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#") || line.startsWith("kind\t")) continue;
            String[] f = Arrays.copyOf(line.split("\t", -1), 6); // kind id name image category downloads
            switch (f[0]) {
                case "setting" -> settings.put(f[1], f[2]);
                case "image" -> images.add(f[3]);
                case "category" -> cats.add(f);
                case "wallpaper" -> {
                    Item w = new Item(Long.parseLong(f[1]), f[2], f[3], Long.parseLong(f[4]), Integer.parseInt(f[5]));
                    wallpapers.add(w);
                    perCategory.merge(w.category(), 1, Integer::sum);
                }
                default -> throw new IllegalArgumentException("bad catalogue row: " + line);
            }
        }
        for (String[] f : cats) {
            long id = Long.parseLong(f[1]);
            categories.add(new Item(id, f[2], f[3], 0, perCategory.getOrDefault(id, 0)));
        }
        for (Item i : categories) images.add(i.image());
        for (Item i : wallpapers) images.add(i.image());
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) { ks.load(in, PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- dispatch ----

    /** An answer: status, content type (null for none) and body. */
    record Answer(int code, String type, byte[] body) {
        static Answer json(int code, String json) { return new Answer(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8)); }
        static Answer status(int code) { return new Answer(code, null, new byte[0]); }
    }

    static void handle(HttpExchange ex) {
        try (ex) {
            Answer a;
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
                a = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
            } catch (BadRequest e) {
                a = Answer.json(400, "{\"error\":" + quote(e.getMessage()) + "}");
            } catch (Exception e) {
                a = Answer.json(500, "{\"error\":" + quote(String.valueOf(e)) + "}");
            }
            if (a.type() != null) ex.getResponseHeaders().set("Content-Type", a.type());
            ex.sendResponseHeaders(a.code(), a.body().length == 0 ? -1 : a.body().length);
            if (a.body().length > 0) ex.getResponseBody().write(a.body());
        } catch (Exception ignored) {
            // the client went away; nothing more to do
        }
    }

    /** A request body that is not the flat JSON object expected. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadRequest(String message) { super(message); }
    }

    static Answer route(String method, String path, Map<String, String> q, String body) throws Exception {
        String[] post = {"/public/register", "/public/feedback", "/public/search"};
        boolean wantsPost = Arrays.asList(post).contains(path);
        boolean known = wantsPost || path.equals("/public/launcher/1") || path.equals("/public/categories")
                || path.equals("/public/popularimages") || path.equals("/public/newimages")
                || path.startsWith("/public/categoryimages/") || path.startsWith("/Src/Images/")
                || path.equals("/hdwallpapers/pp");
        if (!known) return Answer.status(404);
        if (!method.equals(wantsPost ? "POST" : "GET")) return Answer.status(405);

        if (path.equals("/public/register")) return register(body);
        if (path.equals("/public/feedback")) return feedback(body);
        if (path.equals("/public/launcher/1")) return Answer.json(200, settingsJson());
        if (path.equals("/hdwallpapers/pp")) return policy();
        if (path.startsWith("/Src/Images/")) return image(path.substring("/Src/Images/".length()));

        int page = intParam(q, "page", 0), count = intParam(q, "count", 20);
        if (page < 0 || count < 0) return Answer.status(400);
        if (path.equals("/public/categories")) return Answer.json(200, page(categories, page, count));
        List<Item> list = new ArrayList<>(wallpapers);
        switch (path) {
            case "/public/popularimages" -> list.sort(Comparator.comparingInt(Item::count).reversed());
            case "/public/newimages" -> list.sort(Comparator.comparingLong(Item::id).reversed());
            case "/public/search" -> {
                String s = json(body).get("search");
                if (s == null) return Answer.status(400);
                list.removeIf(w -> !w.name().toLowerCase(Locale.ROOT).contains(s.toLowerCase(Locale.ROOT)));
            }
            default -> { // /public/categoryimages/{id}
                String id = path.substring("/public/categoryimages/".length());
                if (categories.stream().noneMatch(c -> String.valueOf(c.id()).equals(id))) return Answer.status(404);
                list.removeIf(w -> !String.valueOf(w.category()).equals(id));
            }
        }
        return Answer.json(200, page(list, page, count));
    }

    static Answer register(String body) {
        Map<String, String> m = json(body);
        registrations.add(Collections.unmodifiableMap(m));
        String device = Objects.requireNonNullElse(m.get("deviceId"), ""); // a device without an id counts as one device
        String id;
        synchronized (userIds) { id = userIds.computeIfAbsent(device, d -> "user-" + (userIds.size() + 1)); }
        return Answer.json(200, "{\"userId\":" + quote(id) + "}");
    }

    static Answer feedback(String body) {
        Map<String, String> m = json(body);
        Predicate<String> filled = k -> m.get(k) != null && !m.get(k).isBlank();
        if (!List.of("name", "email", "number", "message").stream().allMatch(filled)) return Answer.json(400, "{\"error\":\"missing field\"}");
        feedback.add(Collections.unmodifiableMap(m));
        return Answer.json(200, "{}");
    }

    static String settingsJson() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        settings.forEach((k, v) -> j.add(quote(k) + ":" + (v.matches("-?\\d+") ? v : quote(v))));
        return j.toString();
    }

    static String page(List<Item> list, int page, int count) {
        StringJoiner j = new StringJoiner(",", "[", "]");
        long from = (long) page * count;
        for (long i = from; i < Math.min(list.size(), from + count); i++) {
            Item it = list.get((int) i);
            j.add("{\"id\":" + it.id() + ",\"name\":" + quote(it.name()) + ",\"image\":" + quote(it.image()) + ",\"count\":" + it.count() + "}");
        }
        return j.toString();
    }

    static Answer image(String rest) throws Exception {
        boolean thumb = rest.startsWith("thumb/");
        String name = rest.startsWith("thumb/") ? rest.substring(6) : rest.startsWith("orignal/") ? rest.substring(8) : rest;
        String lower = name.toLowerCase(Locale.ROOT);
        boolean png = lower.endsWith(".png"), jpg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        if (name.contains("/") || !images.contains(name) || !(png || jpg)) return Answer.status(404);
        int w = thumb ? 96 : 320, h = thumb ? 144 : 480;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(~name.hashCode() & 0xFFFFFF)); // a band so the picture is not flat
        g.fillRect(0, h / 3, w, h / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, png ? "png" : "jpeg", out);
        return new Answer(200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    static Answer policy() {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy Policy</title></head><body>"
                + "<h1>Privacy Policy</h1><p>This app offers " + wallpapers.size() + " wallpapers in " + categories.size()
                + " categories. It sends a device identifier and a notification token to register the device, and the"
                + " details you enter when you send feedback. This data is used only to run the service and is not sold"
                + " or shared.</p></body></html>";
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- small helpers: query strings and flat JSON ----

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static int intParam(Map<String, String> q, String key, int dflt) {
        try { return q.containsKey(key) ? Integer.parseInt(q.get(key)) : dflt; } catch (NumberFormatException e) { return -1; }
    }

    /** The request body as a flat JSON object, or BadRequest. */
    static Map<String, String> json(String body) {
        try {
            return parseFlatJson(body);
        } catch (RuntimeException e) {
            throw new BadRequest("request body is not a flat JSON object: " + e.getMessage());
        }
    }

    /** Parses a flat JSON object of strings, numbers, booleans and nulls; values come back as text (null for null). */
    static Map<String, String> parseFlatJson(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        int[] p = {skip(s, 0)};
        expect(s, p, '{');
        if (peek(s, p) == '}') { p[0]++; return m; }
        while (true) {
            String key = string(s, p);
            expect(s, p, ':');
            String value;
            if (peek(s, p) == '"') value = string(s, p);
            else {
                int start = p[0];
                while (p[0] < s.length() && ",} \t\r\n".indexOf(s.charAt(p[0])) < 0) p[0]++;
                value = s.substring(start, p[0]);
                if (!value.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?|true|false|null")) throw new IllegalArgumentException("bad JSON value " + value);
                if (value.equals("null")) value = null;
            }
            m.put(key, value);
            char c = peek(s, p);
            p[0]++;
            if (c == '}') return m;
            if (c != ',') throw new IllegalArgumentException("bad JSON at " + p[0]);
        }
    }

    private static int skip(String s, int i) { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; return i; }

    private static char peek(String s, int[] p) {
        p[0] = skip(s, p[0]);
        if (p[0] >= s.length()) throw new IllegalArgumentException("JSON ends early");
        return s.charAt(p[0]);
    }

    private static void expect(String s, int[] p, char c) {
        if (peek(s, p) != c) throw new IllegalArgumentException("expected " + c + " at " + p[0]);
        p[0]++;
    }

    private static String string(String s, int[] p) {
        expect(s, p, '"');
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(p[0]++)) != '"'; ) {
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(p[0]++);
            if (e == 'u') { b.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; }
            else b.append("btnfr".indexOf(e) >= 0 ? "\b\t\n\f\r".charAt("btnfr".indexOf(e)) : e); // else \" \\ \/
        }
        return b.toString();
    }

    /** A JSON string literal for s. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    private static <T> List<T> copy(List<T> synchronizedList) {
        synchronized (synchronizedList) { return new ArrayList<>(synchronizedList); }
    }
}
