package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.Backend.*;

/**
 * Task endpoints of the backend replacement: hall, releases, payment, cancel,
 * withdraw, details and lists, with the helpers TaskFlowApi shares. Timeouts are applied lazily
 * before every task request (expire).
 */
class TaskApi {
    static final long PAY_TIME = 30 * 60 * 1000L;
    static final int ORANGE = 0xFFF2992F, GREY = 0xFF999999;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String OSS_HOST = "http://uploads.oss.example/";
    private static final String[] ADDRESS = {"address", "address_detail", "address_consignee", "address_mobile", "address_lat", "address_lng"};
    private static final String[] DETAIL = {"id", "u_id", "task_type_code", "task_type_description", "task_type_sub_description",
            "task_title", "task_content", "task_bounty", "task_spend_bounty", "task_extra_bounty", "auto_undo_time",
            "tasks_created_at", "order_city", "task_course", "address", "address_detail", "address_consignee",
            "address_mobile", "address_lat", "address_lng"};

    static void register(Backend b) {
        Store s = b.store;
        on(b, "/api/home_missions_v2", q -> {
            JSONObject me = q.token == null ? null : s.userByToken(q.token);
            String scope = q.param("scope"), type = q.param("type");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : newest(s)) {
                int st = status(t);
                if ((st == 20 || st == 110 || st == 210 || st == 220) && (empty(type) || type.equals(t.getString("task_type_code")))
                        && (empty(scope) || "0000".equals(scope) || scope.equals(t.getString("order_city")))) {
                    JSONObject r = pick(t, "id", "u_id", "task_type_code", "task_type_description", "task_type_sub_description",
                            "task_status_code", "task_content", "task_bounty", "address", "auto_undo_time", "tasks_created_at");
                    JSONObject u = s.users.get(t.getString("u_id"));
                    r.put("nickname", u.getString("nickname"));
                    r.put("avatar", u.getString("avatar"));
                    r.put("is_my", me != null && mine(me, t) ? 1 : 0);
                    r.put("surplus_time", left(t.getLongValue("auto_undo")));
                    JSONArray images = t.getJSONArray("images");
                    r.put("task_images", images.isEmpty() ? "" : images.getString(0));
                    rows.add(r);
                }
            }
            return result("mission_list", page(q, rows));
        });
        on(b, "/api/release_buy_task_v2", q -> release(q, 10));
        on(b, "/api/release_sell_task_v2", q -> release(q, 11));
        on(b, "/api/release_social_task_v2", q -> release(q, 30));
        // v1 JSON forms: GoFragment (type 20) and FindCarFragment (21, 找车) post travel tasks with OSS image URLs
        Backend.Endpoint v1 = q -> {
            JSONObject u = q.user();
            String type = q.param("type");
            if (!"20".equals(type) && !"21".equals(type)) {
                throw fail("不支持的任务类型");
            }
            JSONObject t = create(q, u, 20, q.param("content"), q.param("price"), q.param("auto_cancel_time"));
            t.put("task_title", str(q.param("title")));
            t.put("task_type_sub_description", "21".equals(type) ? "找车" : "");
            t.put("address", empty(q.param("position")) ? str(q.param("city")) : q.param("position"));
            t.put("address_lat", str(q.param("latitude")));
            t.put("address_lng", str(q.param("longitude")));
            t.put("address_consignee", u.getString("nickname"));
            t.put("address_mobile", u.getString("mobile"));
            t.put("order_city", str(q.param("city")));
            return begin(s, t);
        };
        on(b, "/api/release_task", v1);
        on(b, "/api/release_task_for_sell", v1);
        Backend.Endpoint payRelease = q -> {
            JSONObject u = q.user(), t = task(s, q.param("order_id"));
            if (!mine(u, t) || (type(t) != 10 && type(t) != 20)) {
                throw fail("订单不存在");
            }
            if (status(t) != 10) {
                throw fail(status(t) == 60 ? "已超过订单有效支付时间" : "订单状态已变化");
            }
            BigDecimal amount = new BigDecimal(t.getString("task_extra_bounty"));
            return pay(q, u, t, amount, () -> {
                t.put("paid", amount.toPlainString());
                step(s, t, 20);
            });
        };
        on(b, "/api/balance_pay_release_buy_task", payRelease);
        on(b, "/api/balance_pay_release_travel_task", payRelease);
        on(b, "/api/accept_pay_release_sell_task", q -> {
            JSONObject u = q.user(), t = task(s, q.param("order_id"));
            if (type(t) != 11 || !id(u).equals(t.getString("accept_id"))) {
                throw fail("订单不存在");
            }
            if (status(t) != 120) {
                throw fail("订单状态已变化");
            }
            JSONObject a = q.param("address_id") == null ? null : s.addresses.get(q.param("address_id"));
            if (a == null || !id(u).equals(a.getString("user_id"))) {
                throw fail("请选择收货地址");
            }
            return pay(q, u, t, new BigDecimal(t.getString("task_bounty")), () -> {
                address(t, a);
                step(s, t, 130, t.getString("u_id"));
            });
        });
        on(b, "/api/cancel_task", q -> {
            JSONObject u = q.user(), t = task(s, q.param("task_id"));
            if (mine(u, t) && status(t) == 10) {
                step(s, t, 70);
            } else if (type(t) == 11 && status(t) == 120 && id(u).equals(t.getString("accept_id"))) {
                unbuy(s, t, 70);
            } else {
                throw fail("任务状态已变化");
            }
            return null;
        });
        on(b, "/api/remove_task_v2", q -> {
            JSONObject u = q.user(), t = task(s, q.param("task_id"));
            int st = status(t);
            if (!mine(u, t) || (st != 20 && st != 110 && st != 210)) {
                throw fail("任务当前不能撤销");
            }
            refund(s, t);
            step(s, t, 80);
            return null;
        });
        Backend.Endpoint detail = q -> {
            JSONObject u = q.user();
            return result("task_detail", detail(s, task(s, q.param("task_id")), u, q.param("task_status_code")));
        };
        on(b, "/api/task_detail", detail);
        on(b, "/api/social_task_detail", detail);
        on(b, "/api/mine_accept_taskV2", q -> {
            String my = id(q.user()), order = q.param("order");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : newest(s)) {
                int st = status(t);
                if (my.equals(t.getString("accept_id"))) {
                    add(rows, order, st == 120 ? "1" : ended(st) ? "3" : "2", t, st, t.getString("updated_at"));
                }
                for (JSONObject h : holders(t, "archives", my)) {
                    add(rows, order, "3", t, h.getIntValue("status"), h.getString("updated_at"));
                }
                for (JSONObject h : holders(t, "bidders", my)) {
                    add(rows, order, ended(h.getIntValue("status")) ? "3" : "2", t, h.getIntValue("status"), h.getString("updated_at"));
                }
            }
            return result("tasks", page(q, rows));
        });
        on(b, "/api/mine_publish_taskV2", q -> {
            JSONObject u = q.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : newest(s)) {
                int st = status(t);
                if (mine(u, t)) {
                    add(rows, q.param("order"), st == 10 ? "1" : ended(st) ? "3" : "2", t, st, t.getString("updated_at"));
                }
            }
            return result("tasks", page(q, rows));
        });
        on(b, "/api/user_publish_task", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : newest(s)) {
                int st = status(t);
                if (t.getString("u_id").equals(q.param("user_id")) && st != 10 && st != 60 && st != 70) {
                    JSONObject r = pick(t, "id", "task_content", "task_bounty", "tasks_created_at");
                    r.put("task_title", empty(t.getString("task_title")) ? t.getString("task_type_description") : t.getString("task_title"));
                    r.put("des_for_app_unpub", text(st));
                    r.put("is_sell", type(t) == 11 ? "1" : "0");
                    rows.add(r);
                }
            }
            return result("publish_task_list", page(q, rows));
        });
        on(b, "/api/get_file_upload_token", q -> {
            q.user();
            JSONObject r = new JSONObject();
            r.put("access_key_id", "STS." + random());
            r.put("access_key_secret", random());
            r.put("security_token", random());
            r.put("expiration", time(millis() + 3600_000L));
            return r;
        });
    }

    /** Registers an endpoint that first applies the timeouts that have passed. */
    static void on(Backend b, String path, Backend.Endpoint e) {
        b.on(path, q -> {
            expire(b.store);
            return e.handle(q);
        });
    }

    /** Lazy timeouts: unpaid tasks expire (60), unpaid purchases go back on sale, open tasks are undone at auto_undo_time. */
    static void expire(Store s) {
        long now = millis();
        for (JSONObject t : s.tasks.values()) {
            int st = status(t);
            if ((st == 10 || st == 120) && now > t.getLongValue("pay_deadline")) {
                if (st == 10) {
                    step(s, t, 60, t.getString("u_id"));
                } else {
                    inform(s, t, t.getString("accept_id"), 60);
                    unbuy(s, t, 60);
                }
            }
            st = status(t);
            if (now > t.getLongValue("auto_undo") && (st == 20 || st == 110 || st == 210 || st == 220)) {
                refund(s, t);
                step(s, t, st == 220 ? 270 : 90, t.getString("u_id"));
                for (Object o : t.getJSONArray("bidders")) {
                    bidder(s, t, (JSONObject) o, 270);
                }
            }
        }
    }

    static JSONObject release(Req q, int type) {
        JSONObject u = q.user();
        Store s = q.backend.store;
        JSONObject t = create(q, u, type, q.param("content"), q.param("bounty"), q.param("auto_undo_time"));
        String addressId = q.param("address_id");
        if (type == 10 && empty(addressId)) {
            throw fail("请填写收货地址");
        }
        if (!empty(addressId) && type != 11) {
            JSONObject a = s.addresses.get(addressId);
            if (a == null || !id(u).equals(a.getString("user_id"))) {
                throw fail("收货地址不存在");
            }
            address(t, a);
        }
        t.put("order_city", str(q.param("order_city")));
        return begin(s, t);
    }

    /** A new task (not yet stored) from the release parameters; social tasks carry no bounty. */
    static JSONObject create(Req q, JSONObject u, int type, String content, String bounty, String autoUndo) {
        if (empty(content)) {
            throw fail("请输入任务内容");
        }
        String money = type == 30 ? "" : amount(bounty).toPlainString();
        long undo;
        try {
            undo = LocalDateTime.parse(str(autoUndo).trim(), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw fail("请选择自动撤销时间");
        }
        if (undo <= millis()) {
            throw fail("自动撤销时间须晚于当前时间");
        }
        JSONObject t = new JSONObject();
        t.put("id", q.backend.store.nextId());
        t.put("u_id", id(u));
        t.put("task_type_code", type);
        t.put("task_type_description", label(type));
        t.put("task_type_sub_description", "");
        t.put("task_title", "");
        t.put("task_content", content);
        t.put("task_bounty", money);
        t.put("task_spend_bounty", type == 10 || type == 20 ? "0.00" : "");
        t.put("task_extra_bounty", money);
        t.put("auto_undo", undo);
        t.put("auto_undo_time", time(undo));
        t.put("created", millis());
        t.put("tasks_created_at", now());
        for (String k : ADDRESS) {
            t.put(k, "");
        }
        JSONArray images = new JSONArray();
        images.addAll(q.files.values());
        if (!empty(q.param("task_imgs"))) {
            for (Object url : JSONArray.parseArray(q.param("task_imgs"))) {
                images.add(ossUrl(q, String.valueOf(url)));
            }
        }
        t.put("images", images);
        t.put("task_course", new JSONArray());
        t.put("bidders", new JSONArray());
        t.put("archives", new JSONArray());
        return t;
    }

    /** Stores the task at its first status: buy/travel wait for payment, sell and social are open at once. */
    static JSONObject begin(Store s, JSONObject t) {
        s.tasks.put(t.getString("id"), t);
        if (type(t) == 10 || type(t) == 20) {
            t.put("pay_deadline", millis() + PAY_TIME);
            step(s, t, 10);
        } else {
            step(s, t, type(t) == 11 ? 110 : 210);
        }
        JSONObject r = result("order_id", t.getString("id"));
        r.put("payment_amount", t.getString("task_extra_bounty"));
        return r;
    }

    /** Pays for the task (WalletApi.pay); an outside order's out_trade_no is kept on the task, one for all its tries. */
    static JSONObject pay(Req q, JSONObject u, JSONObject t, BigDecimal amount, Runnable paid) throws Exception {
        String no = t.containsKey("out_trade_no") ? t.getString("out_trade_no") : random();
        JSONObject r = WalletApi.pay(q, u, amount, no, t.getString("task_type_description"), "赏金任务", paid);
        if (r != null) {
            t.put("out_trade_no", no);
        }
        return r;
    }

    /** The sale goes back on sale (110); the buyer keeps an ended record with the given status (60/70). */
    static void unbuy(Store s, JSONObject t, int status) {
        JSONObject h = new JSONObject();
        h.put("u_id", t.remove("accept_id"));
        h.put("status", status);
        h.put("updated_at", now());
        t.getJSONArray("archives").add(h);
        step(s, t, 110, t.getString("u_id"));
    }

    /** Copies an address row (AddressApi's Store.addresses) into the task's delivery address. */
    static void address(JSONObject t, JSONObject a) {
        for (String k : ADDRESS) {
            t.put(k, a.getString(k.replace("address_consignee", "consignee").replace("address_mobile", "mobile")));
        }
    }

    /** Gives a paid buy/travel task's payment back to its publisher. */
    static void refund(Store s, JSONObject t) {
        Object paid = t.remove("paid");
        if (paid != null) {
            WalletApi.change(s, s.users.get(t.getString("u_id")), new BigDecimal(paid.toString()), "赏金任务");
        }
    }

    /** Moves the task to status: course entry, and a notification for each user given. */
    static void step(Store s, JSONObject t, int status, String... notify) {
        t.put("task_status_code", status);
        t.put("updated_at", now());
        JSONObject c = new JSONObject();
        c.put("code", String.valueOf(status));
        c.put("text", text(status));
        c.put("time", now());
        t.getJSONArray("task_course").add(c);
        for (String u : notify) {
            inform(s, t, u, status);
        }
    }

    /** Sets a social bidder's own status, with the one-shot popup flag, and notifies the bidder of moves not its own. */
    static void bidder(Store s, JSONObject t, JSONObject h, int status) {
        h.put("status", status);
        h.put("remind", status == 240 || status == 250 ? 0 : 1);
        h.put("updated_at", now());
        if (status != 240) {
            inform(s, t, h.getString("u_id"), status);
        }
    }

    static void inform(Store s, JSONObject t, String userId, int status) {
        if (userId == null) {
            return;
        }
        String content = t.getString("task_content");
        JSONObject n = new JSONObject();
        n.put("id", s.nextId());
        n.put("user_id", userId);
        n.put("title", t.getString("task_type_description") + "任务消息");
        n.put("content", "您的任务「" + (content.length() > 12 ? content.substring(0, 12) + "…" : content)
                + "」<font color=\"#F2992F\">" + text(status) + "</font>");
        n.put("created_at", now());
        n.put("read", 0);
        n.put("task_id", t.getString("id"));
        n.put("publish", userId.equals(t.getString("u_id")) ? 1 : 0);
        n.put("task_type_code", type(t));
        n.put("task_status_code", status);
        s.notifications.add(n);
    }

    /** The detail as the viewer sees it: parties see full address and contacts; social shows the bidder's own status. */
    static JSONObject detail(Store s, JSONObject t, JSONObject me, String hint) {
        String my = id(me), accId = t.getString("accept_id");
        boolean isPub = mine(me, t), isAcc = my.equals(accId);
        JSONObject pub = s.users.get(t.getString("u_id")), d = pick(t, DETAIL);
        int st = status(t);
        d.put("avatar", pub.getString("avatar"));
        d.put("nickname", pub.getString("nickname"));
        d.put("username", name(pub));
        d.put("mobile", isPub || isAcc ? pub.getString("mobile") : "");
        d.put("before_time", before(t.getLongValue("created")));
        d.put("task_images", t.getJSONArray("images"));
        d.put("remaining_time", (st == 10 && isPub) || (st == 120 && isAcc) ? Math.max(0, (t.getLongValue("pay_deadline") - millis()) / 1000) : 0);
        if (!isPub && !isAcc) {
            for (String k : ADDRESS) {
                d.put(k, "address".equals(k) ? t.getString(k) : "");
            }
        }
        for (JSONObject h : holders(t, "archives", my)) {
            if (h.getString("status").equals(hint)) {
                st = h.getIntValue("status");
            }
        }
        JSONObject acc = accId == null ? null : s.users.get(accId);
        if (acc != null && (isPub || isAcc)) {
            d.put("accept_id", accId);
            d.put("accept_avatar", acc.getString("avatar"));
            d.put("accept_nickname", acc.getString("nickname"));
            d.put("accept_username", name(acc));
            d.put("accept_mobile", acc.getString("mobile"));
        }
        if (type(t) == 30) {
            JSONArray persons = new JSONArray();
            JSONObject own = null;
            for (Object o : t.getJSONArray("bidders")) {
                JSONObject h = (JSONObject) o, u = s.users.get(h.getString("u_id")), p = new JSONObject();
                p.put("id", h.getString("u_id"));
                p.put("u_id", h.getString("u_id"));
                p.put("task_id", t.getString("id"));
                p.put("avatar", u.getString("avatar"));
                p.put("nickname", u.getString("nickname"));
                p.put("sex", String.valueOf(u.getIntValue("sex")));
                p.put("task_status_code", h.getIntValue("status"));
                p.put("created_at", h.getString("created_at"));
                persons.add(p);
                if (h.getIntValue("status") > 220 && h.getIntValue("status") < 260 && isPub) {
                    d.put("mobile", u.getString("mobile"));
                }
                own = my.equals(h.getString("u_id")) ? h : own;
            }
            d.put("accept_person", persons);
            d.put("identity", isPub ? 1 : own != null ? 2 : 3);
            if (own != null) {
                st = own.getIntValue("status");
                JSONObject alert = new JSONObject();
                alert.put("nickname", pub.getString("nickname"));
                alert.put("avatar", pub.getString("avatar"));
                alert.put("is_remind", own.getIntValue("remind"));
                own.put("remind", 0);
                d.put("accept_alert", alert);
            }
        }
        d.put("task_status_code", st);
        return d;
    }

    /** A "my tasks" row, added when its tab (group) is the one asked for. */
    static void add(List<JSONObject> rows, String order, String group, JSONObject t, int st, String updated) {
        if (group.equals(order)) {
            JSONObject r = pick(t, "id", "task_type_code", "task_title", "task_content", "task_bounty");
            r.put("task_id", t.getString("id"));
            r.put("task_status_code", st);
            r.put("time_text", st == 10 || st == 120 ? text(st) + " " + left(t.getLongValue("pay_deadline")) : text(st));
            r.put("finish_time", ended(st) ? updated : "");
            r.put("colour", st == 50 || st == 150 || st == 250 ? ORANGE : GREY);
            rows.add(r);
        }
    }

    static List<JSONObject> holders(JSONObject t, String key, String userId) {
        List<JSONObject> r = new ArrayList<>();
        for (Object o : t.getJSONArray(key)) {
            if (userId.equals(((JSONObject) o).getString("u_id"))) {
                r.add((JSONObject) o);
            }
        }
        return r;
    }

    static JSONObject task(Store s, String id) {
        JSONObject t = id == null ? null : s.tasks.get(id);
        if (t == null) {
            throw fail("任务不存在");
        }
        return t;
    }

    static List<JSONObject> newest(Store s) {
        List<JSONObject> r = new ArrayList<>(s.tasks.values());
        Collections.reverse(r);
        return r;
    }

    static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(str(s).trim()).setScale(2, RoundingMode.HALF_UP);
            if (a.signum() > 0) {
                return a;
            }
        } catch (NumberFormatException e) {
            // falls through to the error below
        }
        throw fail("请输入价格");
    }

    /** An image URL of the app's OSS upload host, pointed at the object this server keeps. */
    static String ossUrl(Req q, String url) {
        if (url.startsWith(OSS_HOST)) {
            for (String path : q.backend.store.objects.keySet()) {
                if (path.endsWith("/" + url.substring(OSS_HOST.length()))) {
                    return q.backend.baseUrl() + path;
                }
            }
        }
        return url;
    }

    static boolean ended(int st) {
        return st == 50 || (st >= 60 && st <= 100) || st == 150 || st >= 250;
    }

    static String text(int status) {
        switch (status) {
            case 10: return "待支付";
            case 20: return "待接单";
            case 30: return "进行中";
            case 40: return "待发单人确认";
            case 50: case 250: return "已完成";
            case 60: return "支付超时";
            case 70: return "已取消支付";
            case 80: return "已撤销";
            case 90: return "无人接单";
            case 110: return "出售中";
            case 120: return "待付款";
            case 130: return "待发货";
            case 140: return "待确认收货";
            case 150: return "已确认收货";
            case 210: return "待接人";
            case 220: return "待选定";
            case 230: return "待完成";
            case 240: return "待确认";
            case 260: return "竞标失败";
            default: return "已超时";
        }
    }

    static String label(int type) {
        return type == 10 ? "买类" : type == 11 ? "卖类" : type == 20 ? "出行" : "社交";
    }

    static String left(long until) {
        long m = (until - millis()) / 60000;
        return m < 0 ? "已超时" : m >= 1440 ? "剩余" + m / 1440 + "天" + m % 1440 / 60 + "小时"
                : m >= 60 ? "剩余" + m / 60 + "小时" + m % 60 + "分钟" : "剩余" + Math.max(1, m) + "分钟";
    }

    static String name(JSONObject u) {
        return empty(u.getString("username")) ? u.getString("nickname") : u.getString("username");
    }

    static boolean mine(JSONObject u, JSONObject t) {
        return id(u).equals(t.getString("u_id"));
    }

    static String id(JSONObject u) {
        return u.getString("id");
    }

    static int status(JSONObject t) {
        return t.getIntValue("task_status_code");
    }

    static int type(JSONObject t) {
        return t.getIntValue("task_type_code");
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static long millis() {
        return System.currentTimeMillis();
    }

}
