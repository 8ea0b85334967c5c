/*
 * Stand-in for the app's template, theme/sticker store and music server, which cannot be had.
 * Run: java stubs/server/StubServer.java [port] [dataDir]   (defaults: 8765, stubs/server/data)
 *
 * Every list is computed from the data folder on each request: <kind>/<key>.properties describes
 * one item and <kind>/<key>/ holds its files. Files are served under /files/<kind>/...;
 * /files/<kind>/<key>.zip is that folder zipped (entries "<key>/<file>"), and each listed size is
 * the byte count of what is served. Count calls are kept in memory and rank the "hot" sort.
 *
 *   GET /api/videos?sort=3&cat_id=0&page=1&search=    sort 1 random, 2 hot, 3 newest, 4 oldest;
 *                                                     cat_id 0 = every category; count = pages
 *   GET /api/count/{video|download|watch}?id=N        adds one to that count of template N
 *   GET /api/themes | /api/stickers | /api/music       store lists (package= is accepted; music in
 *                                                     "sortby" order)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    static File data;
    static final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        data = new File(args.length > 1 ? args[1] : "stubs/server/data").getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/videos", ex -> send(ex, videos(ex)));
        server.createContext("/api/count/", ex -> send(ex, count(ex)));
        server.createContext("/api/themes", ex -> send(ex, store(ex, "themes", false)));
        server.createContext("/api/stickers", ex -> send(ex, store(ex, "stickers", false)));
        server.createContext("/api/music", ex -> send(ex, store(ex, "music", true)));
        server.createContext("/files/", StubServer::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StubServer on http://" + server.getAddress().getHostString() + ":" + port + "/ serving " + data);
    }

    static Object videos(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String base = base(ex);
        String cat = q.getOrDefault("cat_id", "0"), search = q.getOrDefault("search", "").toLowerCase();
        List<Properties> items = new ArrayList<>();
        for (Properties p : items("templates")) {
            if ((cat.equals("0") || cat.equals(p.getProperty("category"))) && p.getProperty("name").toLowerCase().contains(search)) {
                items.add(p);
            }
        }
        Comparator<Properties> byId = Comparator.comparingInt(p -> Integer.parseInt(p.getProperty("id")));
        switch (q.getOrDefault("sort", "3")) {
            case "1": Collections.shuffle(items); break;
            case "2": items.sort(Comparator.comparingInt(StubServer::hits).reversed().thenComparing(byId)); break;
            case "4": items.sort(byId); break;
            default: items.sort(byId.reversed());
        }
        int pageSize = Integer.parseInt(load(new File(data, "server.properties")).getProperty("page_size", "10"));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        List<Object> videos = new ArrayList<>();
        for (Properties p : items.subList(Math.min(items.size(), (page - 1) * pageSize), Math.min(items.size(), page * pageSize))) {
            String key = p.getProperty("key"), files = base + "files/templates/" + key;
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", Integer.parseInt(p.getProperty("id")));
            v.put("name", p.getProperty("name"));
            v.put("title", p.getProperty("title"));
            v.put("new_video", files + "/output.mp4");
            v.put("new_assets", files + ".zip");
            v.put("newthumbnail", files + "/thumb.png");
            for (String n : new String[]{"no_of_image", "crop_width", "crop_height", "width", "height", "duration"}) {
                v.put(n, Integer.parseInt(p.getProperty(n)));
            }
            v.put("assets_size", zip(new File(data, "templates/" + key)).length);
            videos.add(v);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("count", (items.size() + pageSize - 1) / pageSize);
        body.put("videos", videos);
        return body;
    }

    /** Base hits from the item's properties plus every count call made since the start. */
    static int hits(Properties p) {
        int hits = Integer.parseInt(p.getProperty("hits", "0"));
        for (String type : new String[]{"video", "download", "watch"}) {
            hits += counts.getOrDefault(p.getProperty("id") + "/" + type, 0);
        }
        return hits;
    }

    static Object count(HttpExchange ex) {
        String type = ex.getRequestURI().getPath().substring("/api/count/".length());
        String id = query(ex).get("id");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 200);
        body.put("flag", true);
        body.put("message", type + " count of " + id);
        body.put("count", counts.merge(id + "/" + type, 1, Integer::sum));
        return body;
    }

    /** Theme and sticker packs are zipped folders; music tracks are <key>.mp3 files. */
    static Object store(HttpExchange ex, String kind, boolean music) throws IOException {
        String base = base(ex);
        List<Object> list = new ArrayList<>();
        List<Properties> items = items(kind);
        if (music) {
            items.sort(Comparator.comparingInt(p -> Integer.parseInt(p.getProperty("sortby"))));
        }
        for (Properties p : items) {
            String key = p.getProperty("key"), files = base + "files/" + kind + "/" + key;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", Integer.parseInt(p.getProperty("id")));
            d.put("masterapp_id", Integer.parseInt(p.getProperty("masterapp_id")));
            d.put("name", key);
            d.put("title", p.getProperty("title"));
            if (music) {
                d.put("assets", files + ".mp3");
                d.put("assets_size", (int) new File(data, kind + "/" + key + ".mp3").length());
                d.put("duration", p.getProperty("duration"));
                d.put("sortby", Integer.parseInt(p.getProperty("sortby")));
            } else {
                d.put("thumbnail", files + "/thumb.png");
                d.put("assets", files + ".zip");
                d.put("assets_size", zip(new File(data, kind + "/" + key)).length);
            }
            d.put("status", Integer.parseInt(p.getProperty("status")));
            list.add(d);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 200);
        body.put("flag", !list.isEmpty());
        body.put("message", list.isEmpty() ? "No data found" : "success");
        body.put("data", list);
        return body;
    }

    static void file(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getPath().substring("/files/".length()), StandardCharsets.UTF_8);
        File f = new File(data, path).getCanonicalFile();
        File folder = new File(data, path.replaceAll("\\.zip$", "")).getCanonicalFile();
        byte[] body = !f.toPath().startsWith(data.toPath()) ? null : f.isFile() ? Files.readAllBytes(f.toPath())
                : path.endsWith(".zip") && folder.isDirectory() ? zip(folder) : null;
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        write(ex, body);
    }

    /** The folder's files, sorted by name, under one top folder named like it. Same bytes each call. */
    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File f : files) {
                ZipEntry entry = new ZipEntry(folder.getName() + "/" + f.getName());
                entry.setTime(f.lastModified());
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** One Properties per <kind>/<key>.properties, with "key" added. */
    static List<Properties> items(String kind) throws IOException {
        List<Properties> items = new ArrayList<>();
        File[] files = new File(data, kind).listFiles((dir, name) -> name.endsWith(".properties"));
        Arrays.sort(files);
        for (File f : files) {
            Properties p = load(f);
            p.setProperty("key", f.getName().replaceAll("\\.properties$", ""));
            items.add(p);
        }
        return items;
    }

    static Properties load(File f) throws IOException {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    /** http://host:port/ as the client asked for it, so the URLs lead back here. */
    static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static void send(HttpExchange ex, Object body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, json(body).getBytes(StandardCharsets.UTF_8));
    }

    static void write(HttpExchange ex, byte[] body) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) {
                b.append(b.length() == 0 ? "[" : ",").append(json(e));
            }
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (o instanceof String) {
            return '"' + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        return String.valueOf(o);
    }
}
