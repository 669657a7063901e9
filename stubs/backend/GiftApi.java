package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Gift endpoints of the backend replacement (notes/api.md §2.D): the 4-gift catalogue, gift orders and
 * their payment. Only the wallet (pay_way 3) pays here; WeChat (1) and Alipay (2) get what their SDKs
 * are handed, and no payment can follow from them. A gift order: order_id, out_trade_no, user_id (sender),
 * receiver_id, tease_id, gift_id, gift_name, pay_amount, pay_way, paid.
 */
class GiftApi {
    /** id, description, price, the counter it raises on the topic and its author; in the gift dialog's order. */
    private static final String[][] GIFTS = {{"1", "爱心", "1.00", "flower_num"}, {"2", "就是你", "5.00", "gift_num"},
            {"3", "板砖", "1.00", "stool_num"}, {"4", "不屈", "5.00", "gift_num"}};
    /** Placeholder merchant ids: no WeChat or Alipay merchant account stands behind this server. */
    private static final String WX_APPID = "wx0000000000000000", WX_PARTNER = "0000000000", ALI_APPID = "0000000000000000";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        Store s = b.store;
        b.on("/api/send_gift", q -> {
            JSONObject u = q.user(), t = TopicApi.tease(s, q.param("tease_id"));
            String[] gift = gift(q.param("gift_id"));
            String id = String.valueOf(++s.topicSeq);
            JSONObject o = new JSONObject(), r = new JSONObject();
            o.put("order_id", id);
            o.put("out_trade_no", "G" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
            o.put("user_id", u.getString("id"));
            o.put("receiver_id", t.getString("user_id"));
            o.put("tease_id", t.getString("id"));
            o.put("gift_id", gift[0]);
            o.put("gift_name", gift[1]);
            o.put("pay_amount", gift[2]);
            o.put("paid", false);
            s.giftOrders.put(id, o);
            r.put("order_id", id);
            r.put("pay_amount", gift[2]);
            r.put("gift_name", gift[1]);
            return r;
        });
        b.on("/api/pay_gift", q -> {
            JSONObject u = q.user(), o = s.giftOrders.get(q.param("order_id"));
            if (o == null || !o.getString("user_id").equals(u.getString("id"))) {
                throw new Backend.Fail(Backend.FAIL, "订单不存在");
            }
            if (o.getBooleanValue("paid")) {
                throw new Backend.Fail(Backend.FAIL, "订单已支付");
            }
            String way = q.param("pay_way");
            if ("1".equals(way) || "2".equals(way)) {
                o.put("pay_way", way);
                return thirdParty(way, o.getString("out_trade_no"), o.getString("pay_amount"), o.getString("gift_name"));
            }
            if (!"3".equals(way)) {
                throw new Backend.Fail(Backend.FAIL, "请选择支付方式");
            }
            WalletApi.change(s, u, new BigDecimal(o.getString("pay_amount")).negate(), "赠送礼物");
            o.put("pay_way", way);
            o.put("paid", true);
            String counter = gift(o.getString("gift_id"))[3];
            JSONObject t = s.teases.get(o.getString("tease_id")), receiver = s.users.get(o.getString("receiver_id"));
            if (t != null) {
                t.put(counter, t.getIntValue(counter) + 1);
            }
            receiver.put(counter, receiver.getIntValue(counter) + 1);
            WalletApi.giftReceived(s, receiver.getString("id"), o.getString("gift_name"), 1);
            return null;
        });
    }

    private static String[] gift(String id) {
        for (String[] g : GIFTS) {
            if (g[0].equals(id)) {
                return g;
            }
        }
        throw new Backend.Fail(Backend.FAIL, "请选择礼物");
    }

    /** gift_new_list (all 4), gift_flower_list and gift_stool_list, as topic answers carry them. */
    static JSONObject lists() {
        JSONObject r = new JSONObject();
        for (String[] list : new String[][]{{"gift_new_list", null}, {"gift_flower_list", "flower_num"}, {"gift_stool_list", "stool_num"}}) {
            List<JSONObject> gifts = new ArrayList<>();
            for (String[] g : GIFTS) {
                if (list[1] == null || list[1].equals(g[3])) {
                    JSONObject o = new JSONObject();
                    o.put("id", g[0]);
                    o.put("description", g[1]);
                    o.put("gift_number", 1);
                    o.put("ios_gift_id", g[0]);
                    o.put("price", g[2]);
                    gifts.add(o);
                }
            }
            r.put(list[0], gifts);
        }
        return r;
    }

    /** What the app hands to the WeChat SDK (pay_way 1, PayReq fields) or the Alipay SDK (2, pay_str). */
    static JSONObject thirdParty(String payWay, String outTradeNo, String amount, String subject) throws Exception {
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject r = new JSONObject();
        if ("1".equals(payWay)) {
            Map<String, String> req = new TreeMap<>();
            req.put("appid", WX_APPID);
            req.put("partnerid", WX_PARTNER);
            req.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + outTradeNo);
            req.put("package", "Sign=WXPay");
            req.put("noncestr", Long.toHexString(RANDOM.nextLong()));
            req.put("timestamp", stamp);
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
                    + URLEncoder.encode(TopicApi.now(), "UTF-8") + "&version=1.0");
        }
        r.put("out_trade_no", outTradeNo);
        return r;
    }
}
