package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gift endpoints of the backend replacement: the 4-gift catalogue, gift orders and their
 * payment (WalletApi.pay). A gift order: order_id, out_trade_no, user_id (sender), receiver_id, tease_id,
 * gift_id, gift_name, pay_amount, pay_way, paid.
 */
class GiftApi {
    /** id, description, price, the counter it raises on the topic and in its author's counts; in the gift dialog's order. */
    private static final String[][] GIFTS = {{"1", "爱心", "1.00", "flower_num"}, {"2", "就是你", "5.00", "gift_num"},
            {"3", "板砖", "1.00", "stool_num"}, {"4", "不屈", "5.00", "gift_num"}};

    static void register(Backend b) {
        Store s = b.store;
        b.on("/api/send_gift", q -> {
            JSONObject u = q.user(), t = TopicApi.tease(s, q.param("tease_id"));
            String[] gift = gift(q.param("gift_id"));
            String id = s.nextId();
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
                throw Backend.fail("订单不存在");
            }
            if (o.getBooleanValue("paid")) {
                throw Backend.fail("订单已支付");
            }
            JSONObject r = WalletApi.pay(q, u, new BigDecimal(o.getString("pay_amount")), o.getString("out_trade_no"),
                    o.getString("gift_name"), "赠送礼物", () -> {
                        o.put("paid", true);
                        String counter = gift(o.getString("gift_id"))[3];
                        JSONObject t = s.teases.get(o.getString("tease_id"));
                        if (t != null) {
                            t.put(counter, t.getIntValue(counter) + 1);
                        }
                        WalletApi.giftReceived(s, o.getString("receiver_id"), o.getString("gift_name"), 1);
                    });
            o.put("pay_way", q.param("pay_way"));
            return r;
        });
    }

    static String[] gift(String id) {
        for (String[] g : GIFTS) {
            if (g[0].equals(id)) {
                return g;
            }
        }
        throw Backend.fail("请选择礼物");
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
}
