package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.*;

/**
 * Wallet and gifts-received endpoints of the backend replacement, and the one place
 * money moves (change) and payments are made (pay). The balance is the user's "account_amt"; every change is kept
 * as a WalletTxn. A WeChat/Alipay order is paid when the app reports its result (ALIPAY_RESULT / WEXIN_RESULT).
 */
public class WalletApi {
    /** Placeholder merchant ids: no WeChat or Alipay merchant account stands behind this server. */
    private static final String WX_APPID = "wx0000000000000000", WX_PARTNER = "0000000000", ALI_APPID = "0000000000000000";

    static void register(Backend b) {
        Store s = b.store;
        b.on("/api/change_detail", q -> {
            JSONObject u = q.user(), r = new JSONObject();
            r.put("account_amt", balance(u).toPlainString());
            r.put("change_list", page(q, newestOf(s.walletTxns, u)));
            return r;
        });
        b.on("/api/recharge", q -> {
            JSONObject u = q.user(), o = new JSONObject();
            String amount = amount(q).toPlainString(), way = q.param("pay_way"), no = random();
            if (!"1".equals(way) && !"2".equals(way)) {
                throw fail("请选择支付宝或微信支付");
            }
            o.put("order_id", s.nextId());
            o.put("out_trade_no", no);
            o.put("user_id", u.getString("id"));
            o.put("amount", amount);
            o.put("pay_way", way);
            o.put("paid", 0);
            o.put("created_at", now());
            s.rechargeOrders.add(o);
            s.outsidePayments.put(no, new SimpleEntry<>(u.getString("id"), () -> {
                change(s, u, new BigDecimal(amount), "充值");
                o.put("paid", 1);
            }));
            JSONObject r = outside(way, no, amount, "充值");
            r.put("order_id", o.getString("order_id"));
            r.put("pay_amount", amount);
            return r;
        });
        b.on("/api/withdraw", q -> {
            JSONObject u = q.user(), r = new JSONObject();
            if (u.getIntValue("ali_user") == 0) {
                throw fail("请先绑定支付宝");
            }
            change(s, u, amount(q).negate(), "提现");
            r.put("account_amt", u.getString("account_amt"));
            return r;
        });
        b.on("/api/recharge_agreement", q -> html("充值协议", "充值金额进入您的零钱，可用于打赏与支付赏金任务。",
                "零钱可提现到您绑定的支付宝账号。"));
        // ALIPAY_RESULT / WEXIN_RESULT: the app reports a WeChat or Alipay payment once its SDK answered paid (here only
        // a test's own call makes the stand-ins do so). The pending order the reporting user names runs its paid step
        // once; an unknown, another user's or an already confirmed order stays 支付未完成.
        Endpoint confirm = q -> {
            Map.Entry<String, Runnable> p = s.outsidePayments.get(q.param("out_trade_no"));
            if (p == null || !p.getKey().equals(q.user().getString("id"))) {
                throw fail("支付未完成");
            }
            s.outsidePayments.remove(q.param("out_trade_no"));
            p.getValue().run();
            return null;
        };
        b.on("/api/ali_pay_result", confirm);
        b.on("/api/wechat_pay_result", confirm);
        b.on("/api/get_gift_detail", q -> {
            JSONObject r = new JSONObject();
            r.put("gift_list", page(q, newestOf(s.giftRecords, q.user())));
            return r;
        });
    }

    /** Adds amount (negative: takes it) to the user's balance and records a WalletTxn; 余额不足 below 0. */
    public static void change(Store s, JSONObject user, BigDecimal amount, String description) {
        BigDecimal after = balance(user).add(amount);
        if (after.signum() < 0) {
            throw fail("余额不足");
        }
        user.put("account_amt", after.toPlainString());
        JSONObject t = new JSONObject();
        t.put("id", s.nextId());
        t.put("user_id", user.getString("id"));
        t.put("amount", (amount.signum() < 0 ? "" : "+") + amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        t.put("description", description);
        t.put("created_at", now());
        s.walletTxns.add(t);
    }

    /**
     * Pays amount by pay_way: 3 from the wallet (change, then paid runs; answers null); 1 (WeChat) and 2 (Alipay)
     * get the outside order their SDK is handed, and paid waits under outTradeNo for the app's result report.
     */
    static JSONObject pay(Req q, JSONObject user, BigDecimal amount, String outTradeNo, String subject, String description,
                          Runnable paid) throws Exception {
        String way = q.param("pay_way");
        Store s = q.backend.store;
        if ("3".equals(way)) {
            change(s, user, amount.negate(), description);
            s.outsidePayments.remove(outTradeNo);
            paid.run();
            return null;
        }
        if (!"1".equals(way) && !"2".equals(way)) {
            throw fail("请选择支付方式");
        }
        s.outsidePayments.put(outTradeNo, new SimpleEntry<>(user.getString("id"), paid));
        return outside(way, outTradeNo, amount.toPlainString(), subject);
    }

    /** What the app hands to the WeChat SDK (pay_way 1, PayReq fields) or the Alipay SDK (2, pay_str). */
    static JSONObject outside(String payWay, String outTradeNo, String amount, String subject) throws Exception {
        JSONObject r = new JSONObject();
        if ("1".equals(payWay)) {
            Map<String, String> req = new TreeMap<>();
            req.put("appid", WX_APPID);
            req.put("partnerid", WX_PARTNER);
            req.put("prepayid", "wx" + outTradeNo);
            req.put("package", "Sign=WXPay");
            req.put("noncestr", random());
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder text = new StringBuilder(), sign = new StringBuilder();
            for (Map.Entry<String, String> e : req.entrySet()) {
                text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            for (byte x : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                sign.append(String.format("%02X", x));
            }
            r.putAll(req);
            r.put("sign", sign.toString());
        } else {
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", outTradeNo);
            biz.put("total_amount", amount);
            biz.put("subject", subject);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            r.put("pay_str", "app_id=" + ALI_APPID + "&biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(now(), "UTF-8") + "&version=1.0");
        }
        r.put("out_trade_no", outTradeNo);
        return r;
    }

    /** Records a gift received by the user, shown by GIFT_DETAIL_LIST. */
    public static void giftReceived(Store s, String userId, String description, Object giftNumber) {
        JSONObject g = new JSONObject();
        g.put("id", s.nextId());
        g.put("user_id", userId);
        g.put("description", description);
        g.put("gift_number", giftNumber);
        g.put("created_at", now());
        s.giftRecords.add(g);
    }

    public static BigDecimal balance(JSONObject user) {
        String a = user.getString("account_amt");
        return new BigDecimal(a == null || a.isEmpty() ? "0" : a).setScale(2, RoundingMode.HALF_UP);
    }

    /** The "amount" parameter: a positive sum with at most 2 decimals. */
    private static BigDecimal amount(Req q) {
        try {
            BigDecimal a = new BigDecimal(q.param("amount").trim());
            if (a.signum() > 0 && a.scale() <= 2) {
                return a.setScale(2, RoundingMode.UNNECESSARY);
            }
        } catch (RuntimeException e) {
            // missing or not a number
        }
        throw fail("请输入正确的金额");
    }
}
