package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend replacement for the app's server (which can't be had here), written from the app's calls:
 * a JDK com.sun.net.httpserver on 127.0.0.1, data in memory (Store). Endpoints
 * answer in the app's envelope {error_code, error_message, common_header, response_param}; each
 * area registers its paths from its own XxxApi.register(Backend), called in the constructor.
 * Also keeps multipart uploads (GET /uploads/name) and OSS objects (PUT and GET /bucket/key), and has the
 * helpers the XxxApi files share.
 */
public class Backend {
    public static final String OK = "0000", RELOGIN = "0401", UNLOGIN = "0402", FAIL = "1001";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An endpoint: returns response_param (null for {}), or a String sent as an HTML page. */
    public interface Endpoint {
        Object handle(Req q) throws Exception;
    }

    /** A business error: HTTP 200 with this error_code and error_message. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final Store store = new Store();
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final String baseUrl;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::serve);
        AppApi.register(this);
        AccountApi.register(this);
        WalletApi.register(this);
        AddressApi.register(this);
        FriendApi.register(this);
        SettingApi.register(this);
        TopicApi.register(this);
        GiftApi.register(this);
        TaskApi.register(this);
        TaskFlowApi.register(this);
        server.start();
    }

    /** Starts on the given port, or on a free one for 0. */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves path with endpoint; answers the endpoint it replaces, if any. */
    public Endpoint on(String path, Endpoint endpoint) {
        return routes.put(path, endpoint);
    }

    public static Fail fail(String message) {
        return new Fail(FAIL, message);
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** yyyy-MM-dd HH:mm:ss of a time in ms; now() of the current time. */
    static String time(long ms) {
        return TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    /** 刚刚 / n分钟前 / n小时前 / n天前 since a time in ms. */
    static String before(long ms) {
        long m = (System.currentTimeMillis() - ms) / 60000;
        return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
    }

    static JSONObject result(String key, Object value) {
        JSONObject r = new JSONObject();
        r.put(key, value);
        return r;
    }

    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject r = new JSONObject();
        for (String k : keys) {
            r.put(k, o.get(k));
        }
        return r;
    }

    /** The rows of the user (by "user_id"), newest first. */
    static List<JSONObject> newestOf(List<JSONObject> rows, JSONObject user) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (user.getString("id").equals(rows.get(i).getString("user_id"))) {
                r.add(rows.get(i));
            }
        }
        return r;
    }

    /** An agreement page: the title and numbered paragraphs. */
    static String html(String title, String... paragraphs) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>");
        for (int i = 0; i < paragraphs.length; i++) {
            h.append("<p>").append(i + 1).append(". ").append(paragraphs[i]).append("</p>");
        }
        return h.append("</body></html>").toString();
    }

    /** A Laravel-style page of rows for the request's 1-based "page" (10 a page; past the end: no data). */
    public static JSONObject page(Req q, List<?> rows) {
        int per = 10, total = rows.size(), last = Math.max(1, (total + per - 1) / per), page = 1;
        try {
            page = Math.max(1, Integer.parseInt(q.param("page")));
        } catch (NumberFormatException e) {
            // no page or not a number: the first page
        }
        int from = (page - 1) * per;
        List<?> data = from < total ? rows.subList(from, Math.min(total, from + per)) : Collections.emptyList();
        String path = q.backend.baseUrl + q.path;
        JSONObject p = new JSONObject();
        p.put("current_page", page);
        p.put("data", new ArrayList<>(data));
        p.put("first_page_url", path + "?page=1");
        p.put("from", data.isEmpty() ? null : from + 1);
        p.put("last_page", last);
        p.put("last_page_url", path + "?page=" + last);
        p.put("next_page_url", page < last ? path + "?page=" + (page + 1) : null);
        p.put("path", path);
        p.put("per_page", per);
        p.put("prev_page_url", page > 1 ? path + "?page=" + (page - 1) : null);
        p.put("to", data.isEmpty() ? null : from + data.size());
        p.put("total", total);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Endpoint endpoint = routes.get(path);
            if (endpoint != null) {
                answer(ex, new Req(this, ex), endpoint);
            } else if ("PUT".equals(method)) {
                byte[] data = Req.readAll(ex.getRequestBody());
                synchronized (store) {
                    store.objects.put(path, data);
                }
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                    md5.append(String.format("%02X", b));
                }
                ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
                // OSS gives each request its own x-oss-request-id. Here it is the body's MD5, so
                // uploads of the same bytes get the same id.
                ex.getResponseHeaders().set("x-oss-request-id", md5.toString());
                send(ex, 200, null, new byte[0]);
            } else {
                byte[] data;
                synchronized (store) {
                    data = path.startsWith("/uploads/") ? store.uploads.get(path.substring(9)) : store.objects.get(path);
                }
                if (data == null) {
                    System.out.println("[backend] nothing at " + method + " " + path);
                    send(ex, 404, null, new byte[0]);
                } else {
                    // The type is guessed from the path's extension, unlike OSS, which answers
                    // with the Content-Type given when the object was put.
                    send(ex, 200, URLConnection.guessContentTypeFromName(path), data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, Req q, Endpoint endpoint) throws Exception {
        String type = "application/json; charset=utf-8", text;
        synchronized (store) {
            JSONObject env = new JSONObject();
            Object result = null;
            try {
                result = endpoint.handle(q);
                env.put("error_code", OK);
                env.put("error_message", "");
            } catch (Fail f) {
                env.put("error_code", f.code);
                env.put("error_message", f.getMessage());
            }
            if (result instanceof String) {
                type = "text/html; charset=utf-8";
                text = (String) result;
            } else {
                JSONObject header = new JSONObject();
                header.put("force_update_android", "0");
                header.put("server_datetime", String.valueOf(System.currentTimeMillis() / 1000));
                header.putAll(store.commonHeader);
                header.putAll(q.header);
                env.put("common_header", header);
                env.put("response_param", result == null ? new JSONObject() : result);
                text = env.toJSONString();
            }
        }
        send(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Starts for a run: port from the first argument, a free one otherwise. */
    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[backend] serving at " + b.baseUrl());
    }
}
