/*
 * Stand-in for the owner's measurement server (not had): the JDK's HTTP server on 127.0.0.1. It
 * stores each uploaded result text under its user, serves the files back by GET, and answers
 * notifyallurl with measures computed from the twelve stored files of that user.
 */
package measurementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeasurementServer {

    private static final String UPLOAD = "/upload/file/upload/bytxt";
    private static final String NOTIFY = "/upload/get/notifyallurl";
    private static final String FILES = "/upload/files/";
    private static final String[] URL_KEYS = {"url1", "url2", "url3", "url4", "url5", "url6",
            "url7", "url8", "url9", "urla", "urlb", "urlc"};
    private static final Pattern JSON_STRING = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final File storage;
    private final AtomicInteger fileCount = new AtomicInteger();
    private final AtomicInteger notifyCount = new AtomicInteger();

    /**
     * Listens on 127.0.0.1 at the port (0 picks a free one) and stores the files under storage.
     */
    public MeasurementServer(int port, File storage) throws IOException {
        this.storage = storage;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(UPLOAD, exchange -> reply(exchange, upload(exchange)));
        server.createContext(NOTIFY, exchange -> reply(exchange, notifyAll(exchange)));
        server.createContext(FILES, this::serveFile);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getNotifyCount() {
        return notifyCount.get();
    }

    public void stop() {
        server.stop(0);
    }

    private String upload(HttpExchange exchange) throws IOException {
        String uid = query(exchange).get("uid");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (uid == null || uid.isEmpty()) {
            return message("uid missing");
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        byte[] file = at < 0 ? null : filePart(new String(body, StandardCharsets.ISO_8859_1), contentType.substring(at + 9));
        if (file == null || file.length == 0) {
            return message("empty file");
        }
        File dir = new File(storage, uid);
        dir.mkdirs();
        String name = fileCount.incrementAndGet() + ".txt";
        Files.write(new File(dir, name).toPath(), file);
        return "{\"msg\":\"OK\",\"data\":{\"url\":\"" + getBaseUrl() + FILES + uid + "/" + name + "\"}}";
    }

    /**
     * The content of the multipart part named "file", or null.
     */
    private static byte[] filePart(String body, String boundary) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"file\"")) {
                continue;
            }
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private String notifyAll(HttpExchange exchange) throws IOException {
        notifyCount.incrementAndGet();
        Map<String, String> request = new HashMap<>();
        Matcher matcher = JSON_STRING.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (matcher.find()) {
            request.put(matcher.group(1), matcher.group(2).replaceAll("\\\\(.)", "$1"));
        }
        String uid = request.get("userid");
        if (uid == null || uid.isEmpty() || !new File(storage, uid).isDirectory()) {
            return message("unknown user");
        }
        String prefix = getBaseUrl() + FILES + uid + "/";
        TreeMap<Integer, Map<String, String>> frames = new TreeMap<>();
        for (String key : URL_KEYS) {
            String url = request.get(key);
            if (url == null || url.isEmpty()) {
                return message("missing " + key);
            }
            File file = url.startsWith(prefix) ? new File(storage, uid + "/" + url.substring(prefix.length())) : null;
            if (file == null || !file.isFile()) {
                return message("unknown " + key);
            }
            Map<String, String> frame = new HashMap<>();
            for (String line : Files.readAllLines(file.toPath())) {
                String[] pair = line.split("=", 2);
                if (pair.length == 2) {
                    frame.put(pair[0].trim(), pair[1].trim());
                }
            }
            if (!frame.containsKey("degree") || !frame.containsKey("box")) {
                return message("bad " + key);
            }
            frames.put(Integer.parseInt(frame.get("degree")), frame);
        }
        for (int degree = 0; degree < 360; degree += 30) {
            if (!frames.containsKey(degree)) {
                return message("missing degree " + degree);
            }
        }
        String userlist = measures(frames);
        File result = new File(storage, uid + "/result.json");
        Files.write(result.toPath(), userlist.getBytes(StandardCharsets.UTF_8));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return "{\"msg\":\"OK\",\"data\":{\"datatime\":\"" + time + "\",\"modelPath\":\"" + prefix + result.getName()
                + "\",\"userlist\":" + userlist + "}}";
    }

    /**
     * Figure height, the widths seen at each angle and the girth of the ellipse spanned by the
     * front width (0 degrees) and the side depth (90 degrees), in pixels.
     */
    private static String measures(TreeMap<Integer, Map<String, String>> frames) {
        int height = 0;
        StringBuilder widths = new StringBuilder();
        Map<Integer, Integer> widthAt = new HashMap<>();
        for (Map.Entry<Integer, Map<String, String>> entry : frames.entrySet()) {
            String[] box = entry.getValue().get("box").split(",");
            int width = Integer.parseInt(box[2]) - Integer.parseInt(box[0]) + 1;
            height = Math.max(height, Integer.parseInt(box[3]) - Integer.parseInt(box[1]) + 1);
            widthAt.put(entry.getKey(), width);
            widths.append(widths.length() == 0 ? "" : ",").append(width);
        }
        double a = widthAt.get(0) / 2.0;
        double b = widthAt.get(90) / 2.0;
        double girth = Math.PI * (3 * (a + b) - Math.sqrt((3 * a + b) * (a + 3 * b)));
        return "{\"height\":" + height + ",\"front_width\":" + widthAt.get(0) + ",\"side_depth\":" + widthAt.get(90)
                + ",\"girth\":" + Math.round(girth) + ",\"widths\":[" + widths + "]}";
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FILES.length());
        File file = new File(storage, name);
        if (name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "text/plain", Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String message(String msg) {
        return "{\"msg\":\"" + msg + "\"}";
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
