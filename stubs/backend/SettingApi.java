package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static backend.Backend.*;

/**
 * Profile and settings endpoints of the backend replacement: my info, profile edits and
 * pictures, real-name and Alipay binding, login records, help questions and feedback.
 */
class SettingApi {
    static void register(Backend b) {
        Store s = b.store;
        faq(s, "如何发布赏金任务？", "发布赏金任务前须在“个人信息-身份认证”中填写真实姓名与身份证号，认证后即可在首页“+”中发布。");
        faq(s, "忘记密码怎么办？", "在登录页点击“忘记密码”，用注册手机号获取验证码后设置新密码。");
        faq(s, "第三方登录后如何设置密码？", "首次用QQ、微信或微博登录时按提示绑定手机号并设置密码，之后也可用手机号和密码登录。");
        faq(s, "如何绑定或解绑支付宝？", "在“个人信息-支付宝账号”中授权绑定；已绑定时点击“解绑”即可解除。");
        faq(s, "如何注销账号？", "在“设置-安全中心”中点击“注销账号”，确认后账号的登录信息将被清除。已绑定手机号的账号才能注销。");
        faq(s, "如何反馈问题？", "在“设置-问题反馈”中选择问题类型，填写描述并可附上图片后提交。");
        b.on("/api/mine", q -> {
            JSONObject u = q.user(), info = Store.userInfo(u);
            info.putAll(counts(s, u));
            info.putIfAbsent("angel_url", "");
            JSONObject r = new JSONObject();
            r.put("user_info", info);
            return r;
        });
        b.on("/api/edit_userInfo", q -> {
            JSONObject u = q.user();
            String nickname = q.param("nikeName"), sex = q.param("sex");
            if (nickname != null && empty(nickname)) {
                throw fail("昵称不能为空");
            }
            if (sex != null && !sex.matches("[01]")) {
                throw fail("性别不正确");
            }
            if (nickname != null) {
                u.put("nickname", nickname.trim());
            }
            if (q.param("signature") != null) {
                u.put("signature", q.param("signature"));
            }
            if (sex != null) {
                u.put("sex", Integer.parseInt(sex));
            }
            return null;
        });
        b.on("/api/user_avatar_v2", q -> picture(q, "avatar"));
        b.on("/api/user_background_image_v2", q -> picture(q, "background_img"));
        b.on("/api/bind_idcard_no_mobile", q -> bindIdCard(q, false));
        b.on("/api/bind_idcard_v2", q -> bindIdCard(q, true));
        b.on("/api/get_ali_auth_info", q -> {
            JSONObject r = new JSONObject();
            r.put("ali_auth_str", "apiname=com.alipay.account.auth&app_name=mc&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
                    + "&product_id=APP_FAST_LOGIN&scope=kuaijie&auth_type=AUTHACCOUNT&target_id=" + q.user().getString("id")
                    + "_" + System.currentTimeMillis());
            return r;
        });
        b.on("/api/get_ali_user_info", q -> {
            JSONObject u = q.user();
            if (empty(q.param("ali_code"))) {
                throw fail("支付宝授权失败");
            }
            u.put("ali_user", 1);
            return null;
        });
        b.on("/api/unbind_ali_user_info", q -> {
            JSONObject u = q.user();
            if (u.getIntValue("ali_user") == 0) {
                throw fail("未绑定支付宝");
            }
            u.put("ali_user", 0);
            return null;
        });
        b.on("/api/get_login_record_list", q -> result("login_record_list", page(q, newestOf(s.loginRecords, q.user()))));
        b.on("/api/question_answer", q -> {
            JSONObject r = new JSONObject();
            r.put("answer_question_list", page(q, s.questions));
            return r;
        });
        b.on("/api/release_support_v2", q -> {
            JSONObject u = q.user();
            String type = q.param("type");
            if (empty(q.param("content"))) {
                throw fail("请输入反馈内容");
            }
            if (type == null || !type.matches("10|20|30")) {
                throw fail("请选择问题类型");
            }
            JSONArray images = new JSONArray();
            for (Map.Entry<String, String> f : q.files.entrySet()) {
                if (f.getKey().startsWith("support_imgs")) {
                    images.add(f.getValue());
                }
            }
            JSONObject feedback = new JSONObject();
            feedback.put("id", s.nextId());
            feedback.put("user_id", u.getString("id"));
            feedback.put("type", Integer.parseInt(type));
            feedback.put("content", q.param("content"));
            feedback.put("images", images);
            feedback.put("created_at", now());
            s.feedbacks.add(feedback);
            return null;
        });
    }

    /**
     * A user's profile counts, computed from the Store: friends, likes / disses of their topics, gifts received on
     * them (GiftApi's counters), tasks accepted (finish_task_num) and published, topics and comments written.
     * Nothing says how 热度 is made: "hot" is a plain stored field of the user.
     */
    static JSONObject counts(Store s, JSONObject user) {
        String id = user.getString("id");
        JSONObject c = new JSONObject();
        c.put("hot", user.getIntValue("hot"));
        c.put("friends_num", FriendApi.set(s.friends, id).size());
        int like = 0, diss = 0, teases = 0, comments = 0, accepted = 0, published = 0;
        for (JSONObject t : s.teases.values()) {
            if (id.equals(t.getString("user_id"))) {
                teases++;
                like += t.getJSONArray("likers").size();
                diss += t.getJSONArray("dissers").size();
            }
        }
        for (JSONObject m : s.teaseComments) {
            comments += id.equals(m.getString("user_id")) ? 1 : 0;
        }
        for (JSONObject t : s.tasks.values()) {
            published += id.equals(t.getString("u_id")) ? 1 : 0;
            accepted += id.equals(t.getString("accept_id")) || !TaskApi.holders(t, "bidders", id).isEmpty() ? 1 : 0;
        }
        for (String counter : new String[]{"flower_num", "stool_num", "gift_num"}) {
            c.put(counter, 0);
        }
        for (JSONObject o : s.giftOrders.values()) {
            if (o.getBooleanValue("paid") && id.equals(o.getString("receiver_id"))) {
                String counter = GiftApi.gift(o.getString("gift_id"))[3];
                c.put(counter, c.getIntValue(counter) + 1);
            }
        }
        c.put("like_num", like);
        c.put("diss_num", diss);
        c.put("finish_task_num", accepted);
        c.put("pub_task_num", published);
        c.put("pub_tease_num", teases);
        c.put("comment_tease_num", comments);
        return c;
    }

    private static void faq(Store s, String question, String answer) {
        JSONObject row = new JSONObject();
        row.put("question_title", question);
        row.put("answer_content", answer);
        s.questions.add(row);
    }

    /** Keeps the uploaded file part as the user's picture (avatar or background_img) and answers its URL. */
    private static JSONObject picture(Req q, String key) {
        JSONObject u = q.user();
        String url = q.files.get(key);
        if (url == null) {
            throw fail("请选择图片");
        }
        u.put(key, url);
        JSONObject r = new JSONObject();
        r.put(key, url);
        return r;
    }

    /** Real-name binding; with withMobile the mobile is bound too (users without one), after its code. */
    private static JSONObject bindIdCard(Req q, boolean withMobile) {
        JSONObject u = q.user();
        String name = q.param("username"), idNumber = q.param("IdNumber");
        if (empty(name)) {
            throw fail("请输入姓名");
        }
        if (idNumber == null || !idNumber.trim().matches("\\d{15}|\\d{17}[\\dXx]")) {
            throw fail("身份证号码格式不正确");
        }
        if (withMobile) {
            AccountApi.bindMobile(q.backend.store, u, q.param("mobile"), q.param("verify_code"));
        }
        u.put("username", name.trim());
        u.put("id_number", idNumber.trim().toUpperCase());
        return null;
    }
}
