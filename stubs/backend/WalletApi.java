package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Wallet and gifts-received endpoints of the backend replacement (notes/api.md §2.C, §5.1). The balance is the
 * user's "account_amt"; every change is kept as a WalletTxn. Recharges by Alipay/WeChat can't be paid here, so
 * they stay unpaid orders. Withdrawals (ALIPAY_OUT) go to the bound Alipay account.
 */
public class WalletApi {
    static void register(Backend b) {
        Store s = b.store;
        b.on("/api/change_detail", q -> {
            JSONObject u = q.user(), r = new JSONObject();
            r.put("account_amt", balance(u).toPlainString());
            r.put("change_list", Backend.page(q, mine(s.walletTxns, u)));
            return r;
        });
        b.on("/api/recharge", q -> {
            JSONObject u = q.user(), o = new JSONObject(), r = new JSONObject();
            String amount = amount(q).toPlainString(), way = q.param("pay_way"), no = UUID.randomUUID().toString().replace("-", "");
            if (!"1".equals(way) && !"2".equals(way)) {
                throw new Backend.Fail(Backend.FAIL, "请选择支付宝或微信支付");
            }
            o.put("order_id", String.valueOf(s.nextRecordId++));
            o.put("out_trade_no", no);
            o.put("user_id", u.getString("id"));
            o.put("amount", amount);
            o.put("pay_way", way);
            o.put("paid", 0);
            o.put("created_at", now());
            s.rechargeOrders.add(o);
            r.put("order_id", o.getString("order_id"));
            r.put("out_trade_no", no);
            r.put("pay_amount", amount);
            if ("2".equals(way)) {
                r.put("pay_str", "out_trade_no=" + no + "&total_amount=" + amount + "&subject=充值");
            } else {
                r.put("appid", "");
                r.put("partnerid", "");
                r.put("prepayid", "wx" + no);
                r.put("package", "Sign=WXPay");
                r.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                r.put("sign", "");
            }
            return r;
        });
        b.on("/api/withdraw", q -> {
            JSONObject u = q.user(), r = new JSONObject();
            if (u.getIntValue("ali_user") == 0) {
                throw new Backend.Fail(Backend.FAIL, "请先绑定支付宝");
            }
            change(s, u, amount(q).negate(), "提现");
            r.put("account_amt", u.getString("account_amt"));
            return r;
        });
        b.on("/api/recharge_agreement", q -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>充值协议</title></head><body>"
                + "<h3>充值协议</h3><p>1. 充值金额进入您的零钱，可用于打赏与支付赏金任务。</p>"
                + "<p>2. 零钱可提现到您绑定的支付宝账号。</p></body></html>");
        b.on("/api/get_gift_detail", q -> {
            JSONObject r = new JSONObject();
            r.put("gift_list", Backend.page(q, mine(s.giftRecords, q.user())));
            return r;
        });
    }

    /** Adds amount (negative: takes it) to the user's balance and records a WalletTxn; 余额不足 below 0. */
    public static void change(Store s, JSONObject user, BigDecimal amount, String description) {
        BigDecimal after = balance(user).add(amount);
        if (after.signum() < 0) {
            throw new Backend.Fail(Backend.FAIL, "余额不足");
        }
        user.put("account_amt", after.toPlainString());
        JSONObject t = new JSONObject();
        t.put("id", String.valueOf(s.nextRecordId++));
        t.put("user_id", user.getString("id"));
        t.put("amount", (amount.signum() < 0 ? "" : "+") + amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        t.put("description", description);
        t.put("created_at", now());
        s.walletTxns.add(t);
    }

    /** Records a gift received by the user, shown by GIFT_DETAIL_LIST. */
    public static void giftReceived(Store s, String userId, String description, Object giftNumber) {
        JSONObject g = new JSONObject();
        g.put("id", String.valueOf(s.nextRecordId++));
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

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The rows of the user (by "user_id"), newest first. */
    static List<JSONObject> mine(List<JSONObject> rows, JSONObject user) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (user.getString("id").equals(rows.get(i).getString("user_id"))) {
                r.add(rows.get(i));
            }
        }
        return r;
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
        throw new Backend.Fail(Backend.FAIL, "请输入正确的金额");
    }
}
