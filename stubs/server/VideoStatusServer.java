// Stand-in for the app's videostatus.example backend: answers the release, the effect list and the
// template list from stubs/server/data and serves the files under data/files, over HTTPS.
// Run from the repo root: java stubs/server/VideoStatusServer.java [port]   (default 443)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VideoStatusServer {
    static final Path DIR = Path.of("stubs/server"), DATA = DIR.resolve("data"), FILES = DATA.resolve("files");

    public static void main(String[] args) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("videostatus.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", VideoStatusServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            status = route(ex);
        } catch (IllegalArgumentException e) {
            status = send(ex, 400, "text/plain", "bad request: " + e.getMessage());
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
            ex.close();
        }
    }

    static int route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "https://" + (host == null ? "videostatus.example" : host) + "/files/";
        boolean get = method.equals("GET");
        if (path.equals("/latest-release") && get) {
            return send(ex, 200, "application/json", release());
        }
        if (path.equals("/videos") && get) {
            return send(ex, 200, "application/json", videos(form(ex.getRequestURI().getRawQuery()), base));
        }
        if (path.equals("/getvideostatusfortest.php") && method.equals("POST")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            return send(ex, 200, "application/json", templates(form(body).getOrDefault("package", ""), base));
        }
        if (path.startsWith("/files/") && get) {
            return file(ex, path.substring("/files/".length()));
        }
        return send(ex, 404, "text/plain", "not found");
    }

    static String release() throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(DATA.resolve("release.properties"))) {
            p.load(in);
        }
        return "{\"data\": {\"version\": " + Integer.parseInt(p.getProperty("version").trim())
                + ", \"version_name\": " + str(p.getProperty("version_name"))
                + ", \"whats_new\": " + str(p.getProperty("whats_new")) + "}}";
    }

    /** Catalogue columns: name,added,popularity,width,image,video,asset (after a header line). */
    static String videos(Map<String, String> q, String base) throws IOException {
        String search = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        String order = q.getOrDefault("order_by", "");
        List<String[]> rows;
        try (Stream<String> lines = Files.lines(DATA.resolve("effects.csv"))) {
            rows = lines.skip(1).filter(l -> !l.isBlank()).map(l -> l.split(","))
                    .filter(r -> r[0].toLowerCase(Locale.ROOT).contains(search))
                    .collect(Collectors.toCollection(ArrayList::new));
        }
        if (order.equals("1")) {
            rows.sort(Comparator.comparing((String[] r) -> r[1]).reversed());
        } else if (order.equals("2")) {
            rows.sort(Comparator.comparingInt((String[] r) -> Integer.parseInt(r[2])).reversed());
        }
        long skip = Long.parseLong(q.getOrDefault("skip", "0"));
        long limit = Long.parseLong(q.getOrDefault("limit", String.valueOf(Long.MAX_VALUE)));
        return rows.stream().skip(skip).limit(limit).map(r -> "{\"name\": " + str(r[0])
                        + ", \"image_url\": " + str(base + r[4]) + ", \"video_url\": " + str(base + r[5])
                        + ", \"asset_url\": " + str(base + r[6])
                        + ", \"asset_name\": " + str(r[6].substring(0, r[6].lastIndexOf('.')))
                        + ", \"width\": " + Integer.parseInt(r[3]) + "}")
                .collect(Collectors.joining(", ", "{\"data\": [", "]}"));
    }

    /** Lists the .mp4 files in data/files/templates/<package>/; an unknown package has none. */
    static String templates(String pkg, String base) throws IOException {
        if (!pkg.matches("\\w+")) {
            throw new IllegalArgumentException("package");
        }
        Path dir = FILES.resolve("templates").resolve(pkg);
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".mp4")).sorted().forEach(names::add);
            }
        }
        return names.stream().map(n -> "{\"file_name\": " + str(base + "templates/" + pkg + "/" + n) + "}")
                .collect(Collectors.joining(", ", "{\"data\": {\"posts\": [", "]}}"));
    }

    static int file(HttpExchange ex, String rel) throws IOException {
        Path f = FILES.resolve(rel).normalize();
        if (!f.startsWith(FILES) || !Files.isRegularFile(f)) {
            return send(ex, 404, "text/plain", "not found");
        }
        String name = f.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        ex.getResponseHeaders().set("Content-Type", Map.of("png", "image/png", "mp4", "video/mp4", "zip", "application/zip")
                .getOrDefault(ext, "application/octet-stream"));
        ex.sendResponseHeaders(200, Files.size(f));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f, out);
        }
        return 200;
    }

    static int send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }
}
