package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request to the backend replacement: parameters merged from the query string, then an
 * urlencoded, multipart or JSON body; multipart files are stored as uploads; the token is taken from the
 * Authorization header, else the Authorization parameter, with any "Bearer " prefix dropped.
 */
public class Req {
    public final Backend backend;
    public final String method, path, token;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart file parts: part name to the absolute URL of the stored upload. */
    public final Map<String, String> files = new LinkedHashMap<>();
    /** Entries added to this response's common_header (e.g. token). */
    public final JSONObject header = new JSONObject();

    Req(Backend backend, HttpExchange ex) throws IOException {
        this.backend = backend;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type != null && type.startsWith("application/json") && body.length > 0) {
            JSONObject json = JSONObject.parseObject(new String(body, StandardCharsets.UTF_8));
            json.forEach((k, v) -> params.put(k, v == null ? null : v.toString()));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            auth = params.get("Authorization");
        }
        auth = auth == null ? "" : auth.trim();
        if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            auth = auth.substring(7).trim();
        }
        token = auth.isEmpty() ? null : auth;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The token's user: 0402 without a token, 0401 for a token the server doesn't know. */
    public JSONObject user() {
        if (token == null) {
            throw new Backend.Fail(Backend.UNLOGIN, "请先登录");
        }
        JSONObject u = backend.store.userByToken(token);
        if (u == null) {
            throw new Backend.Fail(Backend.RELOGIN, "登录已失效，请重新登录");
        }
        return u;
    }

    /** The user named by the "user_id" parameter; 用户不存在 when there is none. */
    public JSONObject target() {
        JSONObject t = backend.store.users.get(param("user_id"));
        if (t == null) {
            throw Backend.fail("用户不存在");
        }
        return t;
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    /** Form decoding ('+' is a space) that keeps a '%' that isn't a valid escape. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                byte[] b = new String(Character.toChars(c == '+' ? ' ' : c)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\""),
            FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = NAME.matcher(head), filename = FILENAME.matcher(head);
            if (name.find()) {
                if (filename.find()) {
                    files.put(name.group(1), backend.baseUrl() + "/uploads/" + backend.store.saveUpload(filename.group(1), data));
                } else {
                    params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
