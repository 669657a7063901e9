package backend;

import com.alibaba.fastjson.JSONObject;

/** Bootstrap endpoint of the backend replacement: the Android version check. */
class AppApi {
    static void register(Backend b) {
        b.on("/api/get_android_version", q -> {
            JSONObject r = new JSONObject();
            r.put("version", new JSONObject(b.store.androidVersion));
            return r;
        });
    }
}
