package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The backend replacement's data, in memory, shared by every XxxApi. Endpoints run one at a time
 * holding this object's lock; whoever changes it from outside (a test) does so in synchronized (store).
 */
public class Store {
    /** Users by id, with the keys the app reads (notes/api.md §3) plus "password". */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Token to user id; tokens don't expire. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Mobile to the last verify code sent to it. */
    public final Map<String, String> codes = new HashMap<>();
    /** Uploaded files by name, served at /uploads/name. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** OSS objects by path (/bucket/key). */
    public final Map<String, byte[]> objects = new HashMap<>();
    /** Entries put into every response's common_header (e.g. force_update_android, update_flg). */
    public final JSONObject commonHeader = new JSONObject();
    /** What GET_ANDROID_VERSION answers. */
    public final JSONObject androidVersion = new JSONObject();
    /** Addresses by id: id, user_id, consignee, mobile, city, address, address_detail, address_lat, address_lng, is_default. */
    public final Map<String, JSONObject> addresses = new LinkedHashMap<>();
    /** Tasks by id (TaskApi): the app's detail keys plus u_id, accept_id, created, auto_undo, pay_deadline, images, bidders, archives. */
    public final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    /** Task notifications (kept by the tasks area): at least user_id (recipient) and read (0/1). */
    public final java.util.List<JSONObject> notifications = new java.util.ArrayList<>();
    private int nextUserId = 1, nextUpload = 1;

    public Store() {
        setAndroidVersion(0, 0, "", "");
    }

    public synchronized void setAndroidVersion(int newVersion, int isForce, String versionName, String updateUrl) {
        androidVersion.put("new_version", newVersion);
        androidVersion.put("is_force", isForce);
        androidVersion.put("version_name", versionName);
        androidVersion.put("update_url", updateUrl);
    }

    /** A new user with the defaults the app needs (a non-empty nickname); password "" means none set. */
    public synchronized JSONObject addUser(String mobile, String password) {
        JSONObject u = new JSONObject();
        u.put("id", String.valueOf(nextUserId++));
        u.put("mobile", mobile);
        u.put("password", password);
        u.put("nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.put("avatar", "");
        u.put("sex", 1);
        u.put("signature", "");
        u.put("username", "");
        u.put("id_number", "");
        u.put("background_img", "");
        users.put(u.getString("id"), u);
        return u;
    }

    public synchronized JSONObject userByMobile(String mobile) {
        for (JSONObject u : users.values()) {
            if (mobile != null && mobile.equals(u.getString("mobile"))) {
                return u;
            }
        }
        return null;
    }

    public synchronized JSONObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** A new token for the user. */
    public synchronized String login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("id"));
        return token;
    }

    /** The user as the app sees it (no password). */
    public static JSONObject userInfo(JSONObject user) {
        JSONObject info = new JSONObject(new LinkedHashMap<>(user));
        info.remove("password");
        return info;
    }

    /** Stores an uploaded file under a new name and returns the name. */
    public synchronized String saveUpload(String filename, byte[] data) {
        String name = (nextUpload++) + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, data);
        return name;
    }
}
