// Stands in for the book service the app talks to (AAA login, EPG catalogue, search, records, play log, update file), which can't be had.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A plain JDK HTTP server that answers the app's GET requests from {@code stubs/data/books.json} and
 * {@code stubs/data/server.properties}. Every URL it hands out is built from the settings' host and port.
 * Tests: {@code BookServer.start()} (one server per JVM), {@link #playLogs}, {@link #requests},
 * {@link #settings}, {@code data.update} (mutable {@code versionCode} and {@code updateMode}), {@link #stop()}.
 */
public final class BookServer {

    // ---------------------------------------------------------------- data file (Gson)

    /** A catalogue category: its children are the categories naming it as parent; items are book or series ids. */
    public static final class Category {
        public int id;
        public String code;
        public String name;
        public int parent;
        public List<Integer> items = new ArrayList<>();
    }

    /** A book: pages 1..pages, each with a picture and an audio clip, except the pages listed in silent. */
    public static final class Book {
        public int id;
        public String name;
        public String desc;
        public int pages;
        public int plays;
        public boolean mall;
        public long seq;
        public String cover;
        public List<Integer> silent = new ArrayList<>();
    }

    /** A series of books. */
    public static final class Series {
        public int id;
        public String name;
        public String desc;
        public int plays;
        public long seq;
        public List<Integer> books = new ArrayList<>();
    }

    /** The update entry; versionCode and updateMode may be changed while the server runs. */
    public static final class Update {
        public String name;
        public String packageName;
        public String file;
        public volatile int versionCode;
        public String versionName;
        public String updateTime;
        public String description;
        public String remind;
        public String image;
        public volatile int updateMode;
    }

    /** The whole data file. */
    public static final class Data {
        public List<Category> categories = new ArrayList<>();
        public List<Book> books = new ArrayList<>();
        public List<Series> series = new ArrayList<>();
        public List<String> pictures = new ArrayList<>();
        public List<String> audio = new ArrayList<>();
        public List<String> covers = new ArrayList<>();
        public String seriesCover;
        public List<String> hotWords = new ArrayList<>();
        public Update update;
    }

    /** One play log the app sent. */
    public static final class PlayLog {
        public final int bookId;
        public final String userid, recordId, duration, name, playurl, succeedflag, usertoken;

        PlayLog(int bookId, Map<String, String> q) {
            this.bookId = bookId;
            userid = q.get("userid");
            recordId = q.get("recordId");
            duration = q.get("duration");
            name = q.get("name");
            playurl = q.get("playurl");
            succeedflag = q.get("succeedflag");
            usertoken = q.get("usertoken");
        }

        @Override
        public String toString() {
            return "book=" + bookId + " userid=" + userid + " recordId=" + recordId + " duration=" + duration
                    + " name=" + name + " playurl=" + playurl + " succeedflag=" + succeedflag;
        }
    }

    // ---------------------------------------------------------------- state

    private static BookServer instance = null;

    public final Properties settings = new Properties();
    public final Data data;
    /** Play logs received, oldest first. */
    public final List<PlayLog> playLogs = new CopyOnWriteArrayList<>();
    /** Every request received, as path?query, oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final Path dir;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> loginCodes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<Integer, Category> categories = new HashMap<>();
    private final Map<Integer, Book> books = new HashMap<>();
    private final Map<Integer, Series> series = new HashMap<>();
    private final Set<String> files = new HashSet<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private BookServer(Path dir) throws IOException {
        this.dir = dir;
        try (InputStream in = Files.newInputStream(dir.resolve("server.properties"))) {
            settings.load(in);
        }
        try (Reader in = Files.newBufferedReader(dir.resolve(settings.getProperty("data", "books.json")), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, Data.class);
        }
        for (Category c : data.categories) categories.put(c.id, c);
        for (Book b : data.books) books.put(b.id, b);
        for (Series s : data.series) series.put(s.id, s);
        files.addAll(data.pictures);
        files.addAll(data.audio);
        files.addAll(data.covers);
        if (data.seriesCover != null) files.add(data.seriesCover);
        for (Book b : data.books) if (b.cover != null) files.add(b.cover);
        if (data.update != null && data.update.image != null) files.add(data.update.image);
        base = "http://" + settings.getProperty("host") + ":" + settings.getProperty("port");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(settings.getProperty("bind", "127.0.0.1")),
                Integer.parseInt(settings.getProperty("port"))), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bookserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on the settings in stubs/data (or -Dbookserver.dir), or returns the one already running. */
    public static BookServer start() throws IOException {
        return start(Paths.get(System.getProperty("bookserver.dir", "stubs/data")));
    }

    public static synchronized BookServer start(Path dataDir) throws IOException {
        if (instance == null) {
            BookServer s = new BookServer(dataDir);
            s.server.start();
            instance = s;
        }
        return instance;
    }

    public void stop() {
        synchronized (BookServer.class) {
            server.stop(0);
            executor.shutdownNow();
            if (instance == this) instance = null;
        }
    }

    /** The address every URL the server hands out starts with, e.g. http://auth.example:8660. */
    public String baseUrl() {
        return base;
    }

    /** True when the server issued this user token. */
    public boolean issued(String token) {
        return token != null && tokens.containsKey(token);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("[bookserver] listening, handing out " + start().baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            requests.add(ex.getRequestURI().toString());
            if (!"GET".equals(ex.getRequestMethod())) {
                text(ex, 405, "GET only");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/aaa/ott/getLoginCode": loginCode(ex, q); return;
                case "/aaa/ott/login": login(ex, q); return;
                case "/bookUpdate/bookUpdate.xml": updateXml(ex); return;
                default: break;
            }
            if (path.startsWith("/files/") && files.contains(path.substring(7))) {
                file(ex, path.substring(7), contentType(path));
                return;
            }
            if (data.update != null && path.equals("/bookUpdate/" + data.update.file)) {
                file(ex, data.update.file, "application/vnd.android.package-archive");
                return;
            }
            if (!path.startsWith("/epg/")) {
                text(ex, 404, "not found");
                return;
            }
            if (!issued(q.get("usertoken"))) {
                json(ex, status("1"));
                return;
            }
            switch (path) {
                case "/epg/index": index(ex); return;
                case "/epg/categories": subCategories(ex, q); return;
                case "/epg/programs": programs(ex, q); return;
                case "/epg/series": seriesBooks(ex, q); return;
                case "/epg/records": records(ex, q); return;
                case "/epg/recordPage": recordPage(ex, q); return;
                case "/epg/playLog": playLog(ex, q); return;
                case "/epg/hotWords": hotWords(ex, q); return;
                case "/epg/search": search(ex, q); return;
                default: text(ex, 404, "not found");
            }
        } catch (IllegalArgumentException e) { // a malformed number or escape in the query
            text(ex, 400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- AAA

    private void loginCode(HttpExchange ex, Map<String, String> q) throws IOException {
        String user = q.get("userid");
        if (user == null || user.isEmpty()) {
            text(ex, 400, "userid missing");
            return;
        }
        String code = hex(8);
        loginCodes.put(user, code);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("loginCode", code);
        json(ex, r);
    }

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        String user = q.get("userid");
        String reason = null;
        String[] fields = null;
        if (user == null || user.isEmpty() || q.get("Authenticator") == null) {
            reason = "userid or Authenticator missing";
        } else {
            String plain = decrypt(q.get("Authenticator"));
            if (plain == null) {
                reason = "Authenticator does not decrypt with the AAA password";
            } else {
                fields = plain.split("\\$", -1); // random$loginCode$userId$userId$ip$mac$SV
                String code = loginCodes.get(user);
                if (fields.length != 7 || code == null || !code.equals(fields[1])) reason = "login code is not the current one";
                else if (!user.equals(fields[2]) || !user.equals(fields[3])) reason = "userid fields do not match";
            }
        }
        if (reason != null) {
            System.out.println("[bookserver] login refused for " + user + ": " + reason);
            json(ex, status("1"));
            return;
        }
        loginCodes.remove(user);
        String token = hex(16);
        tokens.put(token, user);
        Map<String, Object> r = status("0");
        r.put("usertoken", token);
        r.put("userid", user);
        r.put("cpspid", settings.getProperty("cpspid"));
        r.put("EPGHeartTime", settings.getProperty("epgHeartTime"));
        r.put("EPGHeartUrl", base + "/aaa/ott/heart");
        r.put("EPGOfflineUrl", base + "/aaa/ott/offline");
        r.put("tokenExpireTime", settings.getProperty("tokenExpireTime"));
        r.put("tokenUpdateUrl", base + "/aaa/ott/updateToken");
        r.put("upgradedomain", base + "/bookUpdate/bookUpdate.xml");
        r.put("epgdomain", base + "/epg/index");
        json(ex, r);
    }

    /** DESede/ECB/PKCS5Padding of the hex text, key = the password right-padded with '0' to 24 characters. */
    private String decrypt(String hexText) {
        try {
            StringBuilder key = new StringBuilder(settings.getProperty("aaaPassword", ""));
            while (key.length() < 24) key.append('0');
            byte[] in = new byte[hexText.length() / 2];
            if (in.length == 0 || hexText.length() % 2 != 0) return null;
            for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "DESede"));
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- catalogue

    private void index(HttpExchange ex) throws IOException {
        List<Object> top = new ArrayList<>();
        for (Category c : data.categories) if (c.parent == 0) top.add(categoryJson(c));
        Map<String, Object> r = status("0");
        r.put("category", top);
        r.put("queryCustomerInfoUrl", base + "/epg/customerInfo");
        r.put("getHotWordsUrl", base + "/epg/hotWords");
        r.put("searchPictureBookUrl", base + "/epg/search");
        json(ex, r);
    }

    private void subCategories(HttpExchange ex, Map<String, String> q) throws IOException {
        Category parent = categories.get(intParam(q, "id", -1));
        if (parent == null) {
            text(ex, 404, "no such category");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Category c : data.categories) if (c.parent == parent.id) list.add(categoryJson(c));
        Map<String, Object> r = status("0");
        r.put("category", list);
        json(ex, r);
    }

    private void programs(HttpExchange ex, Map<String, String> q) throws IOException {
        Category c = categories.get(intParam(q, "categoryId", -1));
        if (c == null) {
            text(ex, 404, "no such category");
            return;
        }
        bookList(ex, q, c.items);
    }

    private void seriesBooks(HttpExchange ex, Map<String, String> q) throws IOException {
        Series s = series.get(intParam(q, "id", -1));
        if (s == null) {
            text(ex, 404, "no such series");
            return;
        }
        bookList(ex, q, s.books);
    }

    private void bookList(HttpExchange ex, Map<String, String> q, List<Integer> ids) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Integer id : page(ids, q)) list.add(series.containsKey(id) ? seriesJson(series.get(id)) : bookJson(books.get(id)));
        Map<String, Object> r = status("0");
        r.put("totalSize", ids.size());
        r.put("pageList", list);
        json(ex, r);
    }

    private void records(HttpExchange ex, Map<String, String> q) throws IOException {
        Book b = books.get(intParam(q, "bookId", -1));
        if (b == null) {
            text(ex, 404, "no such book");
            return;
        }
        // one record per book: the original one
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", b.id * 10 + 1);
        rec.put("infoId", b.id);
        rec.put("infoName", b.name);
        rec.put("originalAuthor", 1);
        rec.put("isPublish", 1);
        rec.put("playCount", b.plays);
        rec.put("image", coverUrl(b));
        rec.put("recordPageUrl", base + "/epg/recordPage?recordId=" + (b.id * 10 + 1) + title(b.name));
        Map<String, Object> r = status("0");
        r.put("totalSize", 1);
        r.put("pageList", page(Collections.singletonList(rec), q));
        json(ex, r);
    }

    private void recordPage(HttpExchange ex, Map<String, String> q) throws IOException {
        int recordId = intParam(q, "recordId", -1);
        Book b = recordId % 10 == 1 ? books.get(recordId / 10) : null;
        if (b == null) {
            text(ex, 404, "no such record");
            return;
        }
        List<Object> pages = new ArrayList<>();
        for (int k = 1; k <= b.pages; k++) {
            List<Object> materials = new ArrayList<>();
            materials.add(material(b.id * 1000 + k, 0, data.pictures.get((k - 1) % data.pictures.size())));
            if (!b.silent.contains(k)) {
                materials.add(material(b.id * 1000 + 500 + k, 1, data.audio.get((b.id + k) % data.audio.size())));
            }
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", b.id * 100 + k);
            p.put("pageNumber", k);
            p.put("name", "Page " + k);
            p.put("materials", materials);
            pages.add(p);
        }
        Map<String, Object> r = status("0");
        r.put("count", b.pages);
        r.put("pageList", pages);
        json(ex, r);
    }

    private void playLog(HttpExchange ex, Map<String, String> q) throws IOException {
        Book b = books.get(intParam(q, "bookId", -1));
        if (b == null) {
            text(ex, 404, "no such book");
            return;
        }
        PlayLog log = new PlayLog(b.id, q);
        playLogs.add(log);
        System.out.println("[bookserver] play log: " + log);
        json(ex, status("0"));
    }

    private void hotWords(HttpExchange ex, Map<String, String> q) throws IOException {
        int size = data.hotWords.size();
        int start = Math.min(Math.max(0, intParam(q, "start", 0)), size);
        int end = Math.max(start, Math.min(intParam(q, "end", size), size));
        Map<String, Object> r = status("0");
        r.put("keywordList", data.hotWords.subList(start, end));
        json(ex, r);
    }

    /** Books (type 1) and series (type 2) under category pid (all when pid is 0) whose name holds the keyword. */
    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String keyword = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        int pid = intParam(q, "pid", 0);
        Set<Integer> scope = new LinkedHashSet<>();
        if (pid == 0) {
            for (Category c : data.categories) collect(c, scope);
        } else if (categories.containsKey(pid)) {
            collect(categories.get(pid), scope);
        }
        List<Integer> hits = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Integer id : scope) {
                String name = series.containsKey(id) ? series.get(id).name : books.get(id).name;
                if (name.toLowerCase(Locale.ROOT).contains(keyword)) hits.add(id);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Integer id : page(hits, q)) list.add(searchJson(id));
        Map<String, Object> r = status("0");
        r.put("totalSize", hits.size());
        r.put("pageList", list);
        json(ex, r);
    }

    /** The book and series ids reachable from a category, the books of each series included. */
    private void collect(Category c, Set<Integer> into) {
        for (Integer id : c.items) {
            into.add(id);
            if (series.containsKey(id)) into.addAll(series.get(id).books);
        }
        for (Category child : data.categories) if (child.parent == c.id) collect(child, into);
    }

    // ---------------------------------------------------------------- update

    private void updateXml(HttpExchange ex) throws Exception {
        Update u = data.update;
        if (u == null) {
            text(ex, 404, "no update");
            return;
        }
        byte[] apk = Files.readAllBytes(dir.resolve(u.file));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) md5.append(String.format("%02x", b));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n<file>\n");
        element(xml, "name", u.name);
        element(xml, "packageName", u.packageName);
        element(xml, "fileType", "apk");
        element(xml, "length", String.valueOf(apk.length));
        element(xml, "versionCode", String.valueOf(u.versionCode));
        element(xml, "versionName", u.versionName);
        element(xml, "md5Sum", md5.toString());
        element(xml, "imageUrl", u.image == null ? "" : base + "/files/" + u.image);
        element(xml, "updateTime", u.updateTime);
        element(xml, "downloadUrl", base + "/bookUpdate/" + u.file);
        element(xml, "description", u.description);
        element(xml, "remind", u.remind);
        element(xml, "updateMode", String.valueOf(u.updateMode));
        xml.append("</file>\n</update>\n");
        send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void element(StringBuilder xml, String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(v).append("</").append(name).append(">\n");
    }

    // ---------------------------------------------------------------- JSON shapes

    private Map<String, Object> categoryJson(Category c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("code", c.code);
        m.put("name", c.name);
        for (Category child : data.categories) {
            if (child.parent == c.id) {
                m.put("subCategoryUrl", base + "/epg/categories?id=" + c.id + title(c.name));
                break;
            }
        }
        if (!c.items.isEmpty()) m.put("programListUrl", base + "/epg/programs?categoryId=" + c.id + title(c.name));
        return m;
    }

    private Map<String, Object> bookJson(Book b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id);
        m.put("name", b.name);
        m.put("description", b.desc);
        m.put("image", coverUrl(b));
        m.put("programtype", 0);
        m.put("type", 1);
        m.put("playCount", b.plays);
        m.put("screenStatus", 0);
        m.put("sequencetime", b.seq);
        m.put("cpspid", settings.getProperty("cpspid"));
        m.put("pictureBookRecordUrl", base + "/epg/records?bookId=" + b.id + title(b.name));
        m.put("playLogUrl", base + "/epg/playLog?bookId=" + b.id + title(b.name));
        if (b.mall) m.put("mallUrl", base + "/mall/book/" + b.id);
        return m;
    }

    private Map<String, Object> seriesJson(Series s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("name", s.name);
        m.put("description", s.desc);
        m.put("image", base + "/files/" + data.seriesCover);
        m.put("imageList", Collections.singletonList(imageJson(s)));
        m.put("programtype", 1);
        m.put("type", 2);
        m.put("playCount", s.plays);
        m.put("screenStatus", 0);
        m.put("sequencetime", s.seq);
        m.put("cpspid", settings.getProperty("cpspid"));
        m.put("pictureBookUrl", base + "/epg/series?id=" + s.id + title(s.name));
        return m;
    }

    /** A search hit: interfaceUrl is the book's record list, or the series' book list. */
    private Map<String, Object> searchJson(int id) {
        Map<String, Object> m;
        if (series.containsKey(id)) {
            m = seriesJson(series.get(id));
            m.put("interfaceUrl", m.remove("pictureBookUrl"));
        } else {
            m = bookJson(books.get(id));
            m.put("interfaceUrl", m.remove("pictureBookRecordUrl"));
            m.remove("mallUrl");
        }
        m.remove("programtype");
        return m;
    }

    private Map<String, Object> imageJson(Series s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id * 10);
        m.put("type", 0);
        m.put("fileurl", base + "/files/" + data.seriesCover);
        return m;
    }

    private Map<String, Object> material(int id, int type, String fileName) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("type", type);
        m.put("linkAddress", base + "/files/" + fileName);
        return m;
    }

    private String coverUrl(Book b) {
        String cover = b.cover != null ? b.cover : data.covers.get(b.id % data.covers.size());
        return base + "/files/" + cover;
    }

    /** The name as a query value, percent-encoded (%20 for a space) as the server's addresses carry it. */
    private static String title(String name) {
        return "&title=" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static Map<String, Object> status(String returnCode) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", returnCode);
        return m;
    }

    // ---------------------------------------------------------------- helpers

    /** The part of the list from start, at most total items (all the rest when total is absent). */
    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int start = Math.min(Math.max(0, intParam(q, "start", 0)), all.size());
        int total = Math.max(0, intParam(q, "total", all.size()));
        return new ArrayList<>(all.subList(start, (int) Math.min((long) start + total, all.size())));
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private void file(HttpExchange ex, String name, String type) throws IOException {
        send(ex, 200, type, Files.readAllBytes(dir.resolve(name)));
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
