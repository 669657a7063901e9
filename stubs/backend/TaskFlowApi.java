package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

import static backend.Backend.*;
import static backend.TaskApi.*;

/**
 * Task moves of the backend replacement: accept, finish and confirm of buy/travel
 * tasks, the sale flow, social bidding, and the task notifications.
 */
class TaskFlowApi {
    interface Move {
        void run(JSONObject user, JSONObject task, Req q);
    }

    static void register(Backend b) {
        Store s = b.store;
        Move acceptErrand = (u, t, q) -> {
            check(!mine(u, t), "不能接自己的任务");
            check((type(t) == 10 || type(t) == 20) && status(t) == 20, "任务已被接受");
            t.put("accept_id", id(u));
            step(s, t, 30, t.getString("u_id"));
        };
        move(b, "/api/accept_buy_task_v2", acceptErrand);
        move(b, "/api/accept_travel_task_v2", acceptErrand);
        move(b, "/api/accept_sell_task_v2", (u, t, q) -> {
            check(!mine(u, t), "不能购买自己出售的物品");
            check(type(t) == 11 && status(t) == 110, "商品已被购买");
            t.put("accept_id", id(u));
            t.put("pay_deadline", millis() + PAY_TIME);
            step(s, t, 120, t.getString("u_id"));
        });
        move(b, "/api/accept_social_task_v2", (u, t, q) -> {
            check(!mine(u, t), "不能参与自己的任务");
            check(type(t) == 30 && (status(t) == 210 || status(t) == 220), "任务已停止竞标");
            check(holders(t, "bidders", id(u)).isEmpty(), "已参与竞标");
            JSONObject h = new JSONObject();
            h.put("u_id", id(u));
            h.put("status", 220);
            h.put("remind", 0);
            h.put("created_at", now());
            h.put("updated_at", now());
            t.getJSONArray("bidders").add(h);
            if (status(t) == 210) {
                step(s, t, 220);
            }
            inform(s, t, t.getString("u_id"), 220);
        });
        Move finishErrand = (u, t, q) -> {
            check(id(u).equals(t.getString("accept_id")) && (type(t) == 10 || type(t) == 20) && status(t) == 30, "任务状态已变化");
            step(s, t, 40, t.getString("u_id"));
        };
        move(b, "/api/accept_buy_finish_task", finishErrand);
        move(b, "/api/accept_travel_finish_task", finishErrand);
        Move confirmErrand = (u, t, q) -> {
            check(mine(u, t) && (type(t) == 10 || type(t) == 20) && (status(t) == 30 || status(t) == 40), "任务状态已变化");
            t.remove("paid");
            WalletApi.change(s, s.users.get(t.getString("accept_id")), new BigDecimal(t.getString("task_bounty")), "赏金任务");
            step(s, t, 50, t.getString("accept_id"));
        };
        move(b, "/api/publish_confirm_buy_finish", confirmErrand);
        move(b, "/api/publish_confirm_travel_finish", confirmErrand);
        move(b, "/api/pub_send_sell_task", (u, t, q) -> {
            check(mine(u, t) && type(t) == 11, "任务状态已变化");
            check(status(t) == 130, "买家尚未付款");
            step(s, t, 140, t.getString("accept_id"));
        });
        move(b, "/api/accept_take_sell_task", (u, t, q) -> {
            check(id(u).equals(t.getString("accept_id")) && type(t) == 11 && status(t) == 140, "任务状态已变化");
            WalletApi.change(s, s.users.get(t.getString("u_id")), new BigDecimal(t.getString("task_bounty")), "赏金任务");
            step(s, t, 150, t.getString("u_id"));
        });
        move(b, "/api/select_social_task_v2", (u, t, q) -> {
            check(mine(u, t) && type(t) == 30 && status(t) == 220, "任务状态已变化");
            List<JSONObject> chosen = holders(t, "bidders", String.valueOf(q.param("user_id")));
            check(!chosen.isEmpty(), "请选择竞标人");
            step(s, t, 230);
            for (Object o : t.getJSONArray("bidders")) {
                bidder(s, t, (JSONObject) o, o == chosen.get(0) ? 230 : 260);
            }
        });
        move(b, "/api/accept_social_finish_v2", (u, t, q) -> {
            List<JSONObject> own = holders(t, "bidders", id(u));
            check(status(t) == 230 && !own.isEmpty() && own.get(0).getIntValue("status") == 230, "任务状态已变化");
            bidder(s, t, own.get(0), 240);
            step(s, t, 240, t.getString("u_id"));
        });
        move(b, "/api/pub_finish_social_task_v2", (u, t, q) -> {
            check(mine(u, t) && type(t) == 30 && (status(t) == 230 || status(t) == 240), "任务状态已变化");
            step(s, t, 250);
            for (Object o : t.getJSONArray("bidders")) {
                if (((JSONObject) o).getIntValue("status") == 230 || ((JSONObject) o).getIntValue("status") == 240) {
                    bidder(s, t, (JSONObject) o, 250);
                }
            }
        });
        on(b, "/api/task_notify", q -> {
            return result("task_notify_list", page(q, newestOf(s.notifications, q.user())));
        });
        on(b, "/api/read_tag_notify", q -> {
            notification(s, q).put("read", 1);
            return null;
        });
        on(b, "/api/delete_notify", q -> {
            s.notifications.remove(notification(s, q));
            return null;
        });
    }

    /** An endpoint moving the task_id task as the signed-in user; answers order_id (the task id). */
    static void move(Backend b, String path, Move m) {
        on(b, path, q -> {
            JSONObject u = q.user(), t = task(b.store, q.param("task_id"));
            m.run(u, t, q);
            return result("order_id", t.getString("id"));
        });
    }

    static JSONObject notification(Store s, Req q) {
        String my = id(q.user());
        for (JSONObject n : s.notifications) {
            if (n.getString("id").equals(q.param("notify_id")) && my.equals(n.getString("user_id"))) {
                return n;
            }
        }
        throw fail("消息不存在");
    }

    static void check(boolean ok, String message) {
        if (!ok) {
            throw fail(message);
        }
    }
}
