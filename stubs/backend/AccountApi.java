package backend;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

/** Account endpoints of the backend replacement (notes/api.md §2.B): verify codes and logins. */
class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        Store s = b.store;
        b.on("/api/get_verify_code", q -> {
            String mobile = q.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new Backend.Fail(Backend.FAIL, "手机号码格式不正确");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.codes.put(mobile, code);
            System.out.println("[backend] verify code for " + mobile + ": " + code);
            return null;
        });
        b.on("/api/login/sms_v2", q -> {
            String mobile = q.param("mobile"), code = q.param("verify_code");
            if (code == null || !code.equals(s.codes.get(mobile))) {
                throw new Backend.Fail(Backend.FAIL, "验证码错误");
            }
            JSONObject u = s.userByMobile(mobile);
            return login(q, u == null ? s.addUser(mobile, "") : u, u == null);
        });
        b.on("/api/login/password", q -> {
            JSONObject u = s.userByMobile(q.param("mobile"));
            String password = q.param("password");
            if (u == null || u.getString("password").isEmpty() || !u.getString("password").equals(password)) {
                throw new Backend.Fail(Backend.FAIL, "手机号或密码错误");
            }
            return login(q, u, false);
        });
    }

    /** The login-type answer: a new token in common_header, is_new_user and user_info in response_param. */
    static JSONObject login(Req q, JSONObject user, boolean newUser) {
        q.header.put("token", q.backend.store.login(user));
        JSONObject r = new JSONObject();
        r.put("is_new_user", newUser ? 1 : 0);
        r.put("user_info", Store.userInfo(user));
        return r;
    }
}
