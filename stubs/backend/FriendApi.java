package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.*;

/**
 * Friends, friend requests, blacklist, user reports and unread counts of the backend replacement.
 * One directed blacklist serves the blacklist screens, the chat switch and DISAGREE.
 */
class FriendApi {
    private static final String[] TEXT = {"id", "avatar", "background_img", "nickname", "signature", "city"};

    static void register(Backend b) {
        Store s = b.store;
        b.on("/api/mine_friends", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (String id : set(s.friends, q.user().getString("id"))) {
                if (s.users.containsKey(id)) {
                    list.add(pick(s.users.get(id), "id", "nickname", "avatar"));
                }
            }
            JSONObject r = new JSONObject();
            r.put("friend_list", list);
            return r;
        });
        b.on("/api/search_friend_for_mobile", q -> {
            JSONObject me = q.user(), t = s.userByMobile(q.param("mobile")), r = new JSONObject();
            if (t == null) {
                throw fail("该手机号未注册");
            }
            r.put("user_info", profile(s, me, t));
            return r;
        });
        b.on("/api/user_info", q -> {
            JSONObject me = q.user(), r = new JSONObject();
            r.put("userInfo", profile(s, me, q.target()));
            return r;
        });
        b.on("/api/add_friend", q -> {
            String me = q.user().getString("id"), id = q.target().getString("id");
            if (me.equals(id)) {
                throw fail("不能添加自己为好友");
            }
            if (set(s.friends, me).contains(id)) {
                throw fail("你们已经是好友了");
            }
            if (set(s.blacklist, id).contains(me)) {
                throw fail("对方拒绝了你的好友申请");
            }
            s.friendRequests.removeIf(m -> m.getIntValue("status") == 0 && me.equals(m.getString("user_id")) && id.equals(m.getString("to_id")));
            JSONObject m = new JSONObject();
            m.put("message_id", s.nextId());
            m.put("user_id", me);
            m.put("to_id", id);
            m.put("content", q.param("apply_description"));
            m.put("status", 0);
            m.put("created_at", now());
            s.friendRequests.add(m);
            return null;
        });
        b.on("/api/friend_notify", q -> {
            String me = q.user().getString("id");
            List<JSONObject> rows = new ArrayList<>();
            for (int i = s.friendRequests.size() - 1; i >= 0; i--) {
                JSONObject m = s.friendRequests.get(i), from = s.users.get(m.getString("user_id"));
                if (me.equals(m.getString("to_id")) && from != null) {
                    JSONObject row = (JSONObject) m.clone();
                    row.put("id", m.getString("message_id"));
                    row.put("nickname", from.getString("nickname"));
                    row.put("avatar", from.getString("avatar"));
                    rows.add(row);
                }
            }
            JSONObject r = new JSONObject();
            r.put("friend_notify_list", page(q, rows));
            return r;
        });
        b.on("/api/accept_friend_request", q -> {
            JSONObject m = request(s, q);
            m.put("status", 1);
            set(s.friends, m.getString("user_id")).add(m.getString("to_id"));
            set(s.friends, m.getString("to_id")).add(m.getString("user_id"));
            return null;
        });
        b.on("/api/black_friend_request", q -> {
            JSONObject m = request(s, q);
            m.put("status", 2);
            set(s.blacklist, m.getString("to_id")).add(m.getString("user_id"));
            return null;
        });
        b.on("/api/remove_user_friends", q -> {
            String me = q.user().getString("id"), id = q.param("user_id");
            set(s.friends, me).remove(id);
            set(s.friends, id).remove(me);
            return null;
        });
        b.on("/api/check_mutual_friend", q -> result("is_friend", set(s.friends, q.user().getString("id")).contains(q.param("user_id")) ? 1 : 0));
        b.on("/api/check_chat_blackList", q -> {
            String me = q.user().getString("id"), id = q.param("user_id");
            return result("is_black", set(s.blacklist, me).contains(id) || set(s.blacklist, id).contains(me) ? 1 : 0);
        });
        b.on("/api/mine_friend_blackList", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (String id : set(s.blacklist, q.user().getString("id"))) {
                if (!s.users.containsKey(id)) {
                    continue;
                }
                JSONObject row = pick(s.users.get(id), "id", "nickname", "avatar");
                row.put("user_id", id);
                row.put("user_nickname", row.getString("nickname"));
                row.put("user_avatar", row.getString("avatar"));
                rows.add(row);
            }
            JSONObject r = new JSONObject();
            r.put("user_list", page(q, rows));
            return r;
        });
        b.on("/api/add_chat_blackList", q -> {
            JSONObject me = q.user();
            set(s.blacklist, me.getString("id")).add(q.target().getString("id"));
            return null;
        });
        Backend.Endpoint unblock = q -> {
            set(s.blacklist, q.user().getString("id")).remove(q.param("user_id"));
            return null;
        };
        b.on("/api/remove_chat_blackList", unblock);
        b.on("/api/remove_user_for_blackList", unblock);
        b.on("/api/report_user", q -> {
            JSONObject me = q.user(), t = q.target(), rep = new JSONObject();
            rep.put("id", s.nextId());
            rep.put("reporter_id", me.getString("id"));
            rep.put("user_id", t.getString("id"));
            rep.put("description", q.param("description"));
            rep.put("images", new ArrayList<>(q.files.values()));
            rep.put("created_at", now());
            s.userReports.add(rep);
            return null;
        });
        b.on("/api/unread_count_notify", q -> {
            String me = q.user().getString("id");
            int friend = 0, task = 0;
            for (JSONObject m : s.friendRequests) {
                friend += me.equals(m.getString("to_id")) && m.getIntValue("status") == 0 ? 1 : 0;
            }
            for (JSONObject n : s.notifications) {
                task += me.equals(n.getString("user_id")) && n.getIntValue("read") == 0 ? 1 : 0;
            }
            JSONObject r = new JSONObject();
            r.put("friend_num", friend);
            r.put("task_num", task);
            r.put("count_num", friend + task);
            return r;
        });
    }

    /** Another user as the profile screens read them (no private fields), its counts and is_friend/is_black for me. */
    private static JSONObject profile(Store s, JSONObject me, JSONObject t) {
        JSONObject p = new JSONObject();
        for (String k : TEXT) {
            p.put(k, t.getString(k) == null ? "" : t.getString(k));
        }
        p.put("sex", t.getIntValue("sex"));
        p.putAll(SettingApi.counts(s, t));
        String id = t.getString("id");
        p.put("is_friend", set(s.friends, me.getString("id")).contains(id) ? 1 : 0);
        p.put("is_black", set(s.blacklist, me.getString("id")).contains(id) ? 1 : 0);
        return p;
    }

    static Set<String> set(Map<String, Set<String>> sets, String id) {
        return sets.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    /** The pending friend request "message_id" sent to the token's user. */
    private static JSONObject request(Store s, Req q) {
        String me = q.user().getString("id");
        for (JSONObject m : s.friendRequests) {
            if (m.getString("message_id").equals(q.param("message_id")) && me.equals(m.getString("to_id"))) {
                if (m.getIntValue("status") != 0) {
                    throw fail("该申请已处理");
                }
                return m;
            }
        }
        throw fail("好友申请不存在");
    }
}
