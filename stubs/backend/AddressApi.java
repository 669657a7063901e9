/*
 * Registers the address and default-address handlers on a Backend. Every read or change goes
 * through list or own, so a user only sees or alters addresses whose user_id is their own, and
 * setDefault leaves just one of them marked default.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shipping address endpoints of the backend replacement (Entity/AddressesBean). ADDRESS:
 * DELETE removes "id"; POST with "consignee" adds, or edits "id" when given; otherwise it lists.
 * DEFAULT_ADDRESS: POST with "id" makes that address the default; it answers the default address. The list is
 * answered whole (AddressesBean has no paging).
 */
class AddressApi {
    private static final String[] FIELDS = {"consignee", "mobile", "city", "address", "address_detail", "address_lat", "address_lng"};

    static void register(Backend b) {
        Store s = b.store;
        b.on("/api/address", q -> {
            JSONObject u = q.user(), r = new JSONObject();
            String id = q.param("id");
            if ("DELETE".equals(q.method)) {
                s.addresses.remove(own(s, u, id).getString("id"));
                return null;
            }
            if ("POST".equals(q.method) && q.param("consignee") != null) {
                JSONObject a = id == null ? new JSONObject() : own(s, u, id);
                if (id == null) {
                    a.put("id", s.nextId());
                    a.put("user_id", u.getString("id"));
                    for (String f : FIELDS) {
                        a.put(f, "");
                    }
                    a.put("is_default", list(s, u).isEmpty() ? 1 : 0);
                    s.addresses.put(a.getString("id"), a);
                }
                for (String f : FIELDS) {
                    if (q.param(f) != null) {
                        a.put(f, q.param(f));
                    }
                }
                if ("1".equals(q.param("is_default"))) {
                    setDefault(s, u, a);
                }
                r.put("address_id", a.getString("id"));
                return r;
            }
            r.put("address_list", list(s, u));
            return r;
        });
        b.on("/api/defaultAddress", q -> {
            JSONObject u = q.user(), r = new JSONObject();
            if ("POST".equals(q.method) && q.param("id") != null) {
                setDefault(s, u, own(s, u, q.param("id")));
            }
            List<JSONObject> d = new ArrayList<>();
            for (JSONObject a : list(s, u)) {
                if (a.getIntValue("is_default") == 1) {
                    d.add(a);
                }
            }
            r.put("address_list", d);
            return r;
        });
    }

    private static List<JSONObject> list(Store s, JSONObject u) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject a : s.addresses.values()) {
            if (u.getString("id").equals(a.getString("user_id"))) {
                r.add(a);
            }
        }
        return r;
    }

    private static JSONObject own(Store s, JSONObject u, String id) {
        JSONObject a = id == null ? null : s.addresses.get(id);
        if (a == null || !u.getString("id").equals(a.getString("user_id"))) {
            throw Backend.fail("地址不存在");
        }
        return a;
    }

    private static void setDefault(Store s, JSONObject u, JSONObject a) {
        for (JSONObject other : list(s, u)) {
            other.put("is_default", other == a ? 1 : 0);
        }
    }
}
