/*
 * Registers the account handlers on a Backend by path. They read and change the shared Store, keep
 * a map from social identities to user ids that is local to this registration, and report a
 * refused request by throwing fail with a message. Verify codes are random six-digit numbers,
 * printed to standard output and used up by the first successful check.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import static backend.Backend.*;

/**
 * Account endpoints of the backend replacement: verify codes, logins (password, SMS,
 * QQ/WeChat/Weibo), passwords, phone binding, account deletion and the agreement pages.
 */
class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        Store s = b.store;
        Map<String, String> social = new HashMap<>(); // "qq:<uid>" / "wx:<id>" / "weibo:<uid>" to user id
        b.on("/api/get_verify_code", q -> {
            String mobile = q.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw fail("手机号码格式不正确");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.codes.put(mobile, code);
            System.out.println("[backend] verify code for " + mobile + ": " + code);
            return null;
        });
        b.on("/api/login/sms_v2", q -> {
            String mobile = q.param("mobile");
            checkCode(s, mobile, q.param("verify_code"));
            JSONObject u = s.userByMobile(mobile);
            return login(q, u == null ? s.addUser(mobile, "") : u, u == null);
        });
        b.on("/api/login/password", q -> {
            JSONObject u = s.userByMobile(q.param("mobile"));
            String password = q.param("password");
            if (u == null || u.getString("password").isEmpty() || !u.getString("password").equals(password)) {
                throw fail("手机号或密码错误");
            }
            return login(q, u, false);
        });
        b.on("/api/login/qq", q -> socialLogin(q, social, "qq:", empty(q.param("QQ_uid")) ? q.param("openId") : q.param("QQ_uid"), q.param("name")));
        b.on("/api/login/wechat", q -> socialLogin(q, social, "wx:", empty(q.param("unionId")) ? q.param("openId") : q.param("unionId"), q.param("nickname")));
        b.on("/api/login/weibo", q -> socialLogin(q, social, "weibo:", q.param("weibo_uid"), null));
        b.on("/api/reset/password_v2", q -> {
            String mobile = q.param("mobile");
            JSONObject u = s.userByMobile(mobile);
            if (u == null || empty(mobile)) {
                throw fail("该手机号未注册");
            }
            checkPassword(q);
            checkCode(s, mobile, q.param("verify_code"));
            u.put("password", q.param("password"));
            return q.token != null && u == s.userByToken(q.token) ? answer(q, u, q.token, false) : login(q, u, false);
        });
        b.on("/api/reset/no_mobile_password", q -> {
            JSONObject u = q.user();
            if (!u.getString("id").equals(q.param("user_id"))) {
                throw fail("用户信息不一致");
            }
            checkPassword(q);
            u.put("password", q.param("password"));
            return answer(q, u, q.token, false);
        });
        b.on("/api/bind_mobile_v2", q -> {
            bindMobile(s, q.user(), q.param("mobile"), q.param("verify_code"));
            return null;
        });
        b.on("/api/user_logout", q -> {
            JSONObject u = q.user();
            String id = u.getString("id");
            s.tokens.values().removeIf(id::equals);
            social.values().removeIf(id::equals);
            u.put("mobile", "");
            u.put("password", "");
            u.put("deleted", 1);
            return null;
        });
        b.on("/api/register_agreement", q -> html("用户服务协议及隐私保护政策",
                "欢迎使用万象空间。注册或登录即表示您同意本协议。",
                "您应使用本人手机号注册，妥善保管密码与验证码；账号仅限本人使用，可在“安全中心”注销。",
                "您发布的吐槽、评论、任务与图片应真实合法，不得侵犯他人权益；违规内容将被删除，情节严重的账号将被封禁。",
                "我们收集您的手机号、昵称、头像、位置与登录记录，仅用于提供服务、保障账号安全；未经您同意不向第三方提供，法律法规另有规定的除外。",
                "零钱充值、打赏与赏金任务的款项按各功能说明结算。"));
        b.on("/api/bounty_task_agreement", q -> html("赏金任务功能使用说明",
                "发布赏金任务前须完成实名认证（姓名与身份证号）。",
                "发布者支付赏金后任务方可被接取；接单者按约定完成，发布者确认后赏金转入接单者零钱。",
                "任务未被接取或双方协商取消时，赏金退回发布者零钱；发生争议可申请平台处理。",
                "禁止发布违法、虚假或危害他人安全的任务。"));
    }

    /** Checks the last code sent to the mobile, which is then used up. */
    static void checkCode(Store s, String mobile, String code) {
        if (empty(code) || !code.equals(s.codes.get(mobile))) {
            throw fail("验证码错误");
        }
        s.codes.remove(mobile);
    }

    /** Sets the user's mobile after checking its code; a mobile of another account is refused. */
    static void bindMobile(Store s, JSONObject u, String mobile, String code) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw fail("手机号码格式不正确");
        }
        JSONObject owner = s.userByMobile(mobile);
        if (owner != null && owner != u) {
            throw fail("该手机号已绑定其他账号");
        }
        checkCode(s, mobile, code);
        u.put("mobile", mobile);
    }

    private static void checkPassword(Req q) {
        if (empty(q.param("password"))) {
            throw fail("请输入密码");
        }
        if (!q.param("password").equals(q.param("password_confirmation"))) {
            throw fail("两次输入的密码不一致");
        }
    }

    /** Finds or creates the account of a QQ/WeChat/Weibo identity, then logs it in. */
    private static JSONObject socialLogin(Req q, Map<String, String> social, String platform, String uid, String name) {
        if (empty(uid)) {
            throw fail("授权信息不完整");
        }
        Store s = q.backend.store;
        String id = social.get(platform + uid);
        JSONObject u = id == null ? null : s.users.get(id);
        boolean created = u == null;
        if (created) {
            u = s.addUser("", "");
            social.put(platform + uid, u.getString("id"));
            u.put("nickname", empty(name) ? "用户" + u.getString("id") : name);
            u.put("sex", "1".equals(q.param("sex")) ? 1 : 0);
            u.put("avatar", empty(q.param("avatar")) ? "" : q.param("avatar"));
            u.put("province", empty(q.param("province")) ? "" : q.param("province"));
            u.put("city", empty(q.param("city")) ? "" : q.param("city"));
        }
        return login(q, u, created);
    }

    /** The login-type answer with a new token; the login is recorded. */
    static JSONObject login(Req q, JSONObject user, boolean newUser) {
        JSONObject record = new JSONObject();
        record.put("user_id", user.getString("id"));
        record.put("phone_model", "Android");
        record.put("position", (empty(q.param("province")) ? "" : q.param("province")) + (empty(q.param("city")) ? "" : q.param("city")));
        record.put("created_at", now());
        q.backend.store.loginRecords.add(record);
        return answer(q, user, q.backend.store.login(user), newUser);
    }

    /** The login-type answer: the token in common_header, is_new_user and user_info in response_param. */
    static JSONObject answer(Req q, JSONObject user, String token, boolean newUser) {
        q.header.put("token", token);
        JSONObject r = new JSONObject();
        r.put("is_new_user", newUser ? 1 : 0);
        r.put("user_info", Store.userInfo(user));
        return r;
    }
}
