package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend replacement's data, in memory, shared by every XxxApi. Endpoints run one at a time
 * holding this object's lock; whoever changes it from outside (a test) does so in synchronized (store).
 */
public class Store {
    /** Users by id, with the keys the app reads plus "password". */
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
    /** Login records {user_id, phone_model, position, created_at}, appended at each login. */
    public final List<JSONObject> loginRecords = new ArrayList<>();
    /** Feedback {id, user_id, type, content, images, created_at} sent with RELEASE_SUPPORT. */
    public final List<JSONObject> feedbacks = new ArrayList<>();
    /** The help list {question_title, answer_content} of QUESTION_ANSWER. */
    public final List<JSONObject> questions = new ArrayList<>();
    /** What GET_ANDROID_VERSION answers. */
    public final JSONObject androidVersion = new JSONObject();
    /** Addresses by id: id, user_id, consignee, mobile, city, address, address_detail, address_lat, address_lng, is_default. */
    public final Map<String, JSONObject> addresses = new LinkedHashMap<>();
    /** Wallet changes (WalletTxn): user_id, amount ("+1.00"/"-1.00"), description, created_at. */
    public final List<JSONObject> walletTxns = new ArrayList<>();
    /** Recharge orders: order_id, out_trade_no, user_id, amount, pay_way, paid (0/1), created_at. */
    public final List<JSONObject> rechargeOrders = new ArrayList<>();
    /** WeChat / Alipay payments awaiting their result (WalletApi), by out_trade_no: the paying user's id and the paid step. */
    public final Map<String, Map.Entry<String, Runnable>> outsidePayments = new HashMap<>();
    /** Gifts received (GIFT_DETAIL_LIST): user_id (receiver), description, gift_number, created_at. */
    public final List<JSONObject> giftRecords = new ArrayList<>();
    /** Friendships, kept both ways: user id to friend ids. */
    public final Map<String, Set<String>> friends = new HashMap<>();
    /** Blacklists, directed: owner id to blocked ids. */
    public final Map<String, Set<String>> blacklist = new HashMap<>();
    /** Friend requests: message_id, user_id (applicant), to_id, content, status (0 pending, 1 agreed, 2 refused), created_at. */
    public final List<JSONObject> friendRequests = new ArrayList<>();
    /** User reports: reporter_id, user_id, description, images, created_at. */
    public final List<JSONObject> userReports = new ArrayList<>();
    /** Task notifications (kept by the tasks area): at least user_id (recipient) and read (0/1). */
    public final List<JSONObject> notifications = new ArrayList<>();
    /** Topics (吐槽) by id, oldest first (fields: TopicApi). */
    public final Map<String, JSONObject> teases = new LinkedHashMap<>();
    /** Topic comments, oldest first: id, tease_id, user_id, content, created_at, time, likers. */
    public final List<JSONObject> teaseComments = new ArrayList<>();
    /** Gift orders by order_id (GiftApi). */
    public final Map<String, JSONObject> giftOrders = new LinkedHashMap<>();
    /** Topic reports: user_id (reporter), type, reported_id, report_type, created_at. */
    public final List<JSONObject> teaseReports = new ArrayList<>();
    /** Tasks by id (TaskApi): the app's detail keys plus u_id, accept_id, created, auto_undo, pay_deadline, images, bidders, archives. */
    public final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    private int nextUserId = 1, nextUpload = 1, nextId = 1;

    public Store() {
        setAndroidVersion(0, 0, "", "");
    }

    public synchronized void setAndroidVersion(int newVersion, int isForce, String versionName, String updateUrl) {
        androidVersion.put("new_version", newVersion);
        androidVersion.put("is_force", isForce);
        androidVersion.put("version_name", versionName);
        androidVersion.put("update_url", updateUrl);
    }

    /** A new id for any stored record (tasks, topics, comments, orders, addresses, messages, ...). */
    public synchronized String nextId() {
        return String.valueOf(nextId++);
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
        u.put("account_amt", "0.00");
        u.put("city", "");
        u.put("ali_user", 0);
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
        String token = Backend.random();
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
