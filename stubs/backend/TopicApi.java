package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static backend.Backend.*;

/**
 * Topic (吐槽) endpoints of the backend replacement: feed, likes/disses, detail,
 * comments, publishing with images, my / another user's topics, my comments, reports.
 * A stored topic: id, user_id, tease_text, position, city_position, latitude, longitude, created_at, time,
 * tease_image, tease_image_thumb[{image,width,height}], likers, dissers, flower_num, stool_num, gift_num.
 */
class TopicApi {
    static void register(Backend b) {
        Store s = b.store;
        b.on("/api/home_tease_v2", q -> {
            JSONObject r = GiftApi.lists();
            r.put("tease_list", page(q, rows(s, null, q.token == null ? null : q.user())));
            r.put("black_user", new JSONArray());
            return r;
        });
        b.on("/api/mine_publish_tease", q -> published(s, q, q.user().getString("id")));
        b.on("/api/user_publish_tease", q -> published(s, q, q.target().getString("id")));
        b.on("/api/like_tease", q -> vote(s, q, "likers", "dissers"));
        b.on("/api/diss_tease", q -> vote(s, q, "dissers", "likers"));
        b.on("/api/tease_detail", q -> {
            JSONObject r = GiftApi.lists();
            r.put("tease_detail", row(s, tease(s, q.param("tease_id")), q.token == null ? null : q.user()));
            return r;
        });
        Backend.Endpoint comments = q -> {
            JSONObject viewer = q.token == null ? null : q.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : comments(s, tease(s, q.param("tease_id")).getString("id"))) {
                rows.add(comment(s, c, viewer));
            }
            JSONObject r = new JSONObject();
            r.put("comment_list", page(q, rows));
            return r;
        };
        b.on("/api/get_tease_comments", comments);
        b.on("/api/get_tease_comments_v2", comments);
        b.on("/api/comment_tease", q -> {
            JSONObject u = q.user(), t = tease(s, q.param("tease_id"));
            String content = q.param("content");
            if (empty(content)) {
                throw fail("请输入评论内容");
            }
            JSONObject c = stamped(s);
            c.put("tease_id", t.getString("id"));
            c.put("user_id", u.getString("id"));
            c.put("content", content);
            c.put("likers", new JSONArray());
            s.teaseComments.add(c);
            JSONObject r = new JSONObject();
            r.put("comment", comment(s, c, u));
            r.put("comment_num", comments(s, t.getString("id")).size());
            return r;
        });
        b.on("/api/like_comment", q -> {
            String uid = q.user().getString("id");
            JSONArray likers = myComment(s, q.param("comment_id"), null).getJSONArray("likers");
            if (!likers.remove(uid)) {
                likers.add(uid);
            }
            JSONObject r = new JSONObject();
            r.put("is_like", likers.contains(uid));
            r.put("like_num", likers.size());
            return r;
        });
        b.on("/api/del_comment", q -> {
            s.teaseComments.remove(myComment(s, q.param("comment_id"), q.user().getString("id")));
            return null;
        });
        b.on("/api/del_tease", q -> {
            JSONObject t = tease(s, q.param("tease_id"));
            if (!t.getString("user_id").equals(q.user().getString("id"))) {
                throw fail("只能删除自己的吐槽");
            }
            s.teases.remove(t.getString("id"));
            s.teaseComments.removeIf(c -> c.getString("tease_id").equals(t.getString("id")));
            return null;
        });
        b.on("/api/release_tease_v3", q -> {
            JSONObject u = q.user();
            String content = q.param("content") == null ? "" : q.param("content").trim();
            if (content.isEmpty() && q.files.isEmpty()) {
                throw fail("请输入吐槽内容");
            }
            JSONArray images = new JSONArray(), thumbs = new JSONArray();
            for (String url : q.files.values()) {
                int[] size = imageSize(s.uploads.get(url.substring(url.lastIndexOf("/uploads/") + 9)));
                if (size == null) {
                    throw fail("图片格式不正确");
                }
                JSONObject thumb = new JSONObject();
                thumb.put("image", url);
                thumb.put("width", size[0]);
                thumb.put("height", size[1]);
                images.add(url);
                thumbs.add(thumb);
            }
            JSONObject t = stamped(s);
            t.put("user_id", u.getString("id"));
            t.put("tease_text", content);
            for (String k : new String[]{"position", "city_position", "latitude", "longitude"}) {
                t.put(k, q.param(k) == null ? "" : q.param(k));
            }
            t.put("tease_image", images);
            t.put("tease_image_thumb", thumbs);
            t.put("likers", new JSONArray());
            t.put("dissers", new JSONArray());
            t.put("flower_num", 0);
            t.put("stool_num", 0);
            t.put("gift_num", 0);
            s.teases.put(t.getString("id"), t);
            JSONObject r = new JSONObject();
            r.put("tease", row(s, t, u));
            return r;
        });
        b.on("/api/mine_comment_tease", q -> {
            JSONObject u = q.user();
            List<JSONObject> rows = new ArrayList<>();
            for (int i = s.teaseComments.size() - 1; i >= 0; i--) {
                JSONObject c = s.teaseComments.get(i);
                if (c.getString("user_id").equals(u.getString("id"))) {
                    JSONObject cr = comment(s, c, u);
                    cr.put("tease", row(s, s.teases.get(c.getString("tease_id")), u));
                    rows.add(cr);
                }
            }
            JSONObject r = new JSONObject();
            r.put("comment_list", page(q, rows));
            return r;
        });
        b.on("/api/report", q -> {
            JSONObject u = q.user();
            if (!Arrays.asList("10", "20", "30", "40", "50").contains(q.param("report_type"))) {
                throw fail("请选择问题类型");
            }
            JSONObject report = new JSONObject();
            report.put("user_id", u.getString("id"));
            report.put("type", q.param("type"));
            report.put("reported_id", q.param("reported_id"));
            report.put("report_type", q.param("report_type"));
            report.put("created_at", now());
            s.teaseReports.add(report);
            return null;
        });
    }

    /** A new record with the next id, created_at and time (ms). */
    private static JSONObject stamped(Store s) {
        JSONObject o = new JSONObject();
        o.put("id", s.nextId());
        o.put("created_at", now());
        o.put("time", System.currentTimeMillis());
        return o;
    }

    static JSONObject tease(Store s, String id) {
        JSONObject t = id == null ? null : s.teases.get(id);
        if (t == null) {
            throw fail("该吐槽不存在或已删除");
        }
        return t;
    }

    /** The comment with this id; with an owner, only that user's own comment. */
    private static JSONObject myComment(Store s, String id, String owner) {
        for (JSONObject c : s.teaseComments) {
            if (c.getString("id").equals(id)) {
                if (owner != null && !owner.equals(c.getString("user_id"))) {
                    throw fail("只能删除自己的评论");
                }
                return c;
            }
        }
        throw fail("该评论不存在或已删除");
    }

    /** A topic's comments, newest first. */
    private static List<JSONObject> comments(Store s, String teaseId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : s.teaseComments) {
            if (c.getString("tease_id").equals(teaseId)) {
                list.add(0, c);
            }
        }
        return list;
    }

    private static JSONObject comment(Store s, JSONObject c, JSONObject viewer) {
        JSONObject u = s.users.get(c.getString("user_id")), r = new JSONObject();
        for (String k : new String[]{"id", "tease_id", "user_id", "content", "created_at"}) {
            r.put(k, c.get(k));
        }
        r.put("nickname", u.getString("nickname"));
        r.put("avatar", u.getString("avatar"));
        r.put("before_time", before(c.getLongValue("time")));
        r.put("like_num", c.getJSONArray("likers").size());
        r.put("is_like", viewer != null && c.getJSONArray("likers").contains(viewer.getString("id")));
        return r;
    }

    /** Topics of one user (all for null), newest first, as the viewer sees them. */
    private static List<JSONObject> rows(Store s, String userId, JSONObject viewer) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : s.teases.values()) {
            if (userId == null || userId.equals(t.getString("user_id"))) {
                rows.add(0, row(s, t, viewer));
            }
        }
        return rows;
    }

    private static JSONObject published(Store s, Req q, String userId) {
        JSONObject r = GiftApi.lists();
        r.put("publish_tease_list", page(q, rows(s, userId, q.user())));
        return r;
    }

    /** A topic as the app reads it: author, counters, the viewer's is_like/is_diss and a 2-comment preview. */
    static JSONObject row(Store s, JSONObject t, JSONObject viewer) {
        JSONObject u = s.users.get(t.getString("user_id")), r = new JSONObject();
        for (String k : new String[]{"id", "user_id", "tease_text", "position", "city_position", "latitude", "longitude",
                "created_at", "tease_image", "tease_image_thumb", "flower_num", "stool_num", "gift_num"}) {
            r.put(k, t.get(k));
        }
        r.put("nickname", u.getString("nickname"));
        r.put("avatar", u.getString("avatar"));
        r.put("avatar_thumb", u.getString("avatar"));
        r.put("before_time", before(t.getLongValue("time")));
        String vid = viewer == null ? null : viewer.getString("id");
        r.put("like_num", t.getJSONArray("likers").size());
        r.put("diss_num", t.getJSONArray("dissers").size());
        r.put("is_like", t.getJSONArray("likers").contains(vid));
        r.put("is_diss", t.getJSONArray("dissers").contains(vid));
        List<JSONObject> comments = comments(s, t.getString("id"));
        JSONArray preview = new JSONArray();
        for (JSONObject c : comments.subList(0, Math.min(2, comments.size()))) {
            JSONObject p = new JSONObject();
            p.put("id", c.getString("id"));
            p.put("nickname", s.users.get(c.getString("user_id")).getString("nickname"));
            p.put("content", c.getString("content"));
            preview.add(p);
        }
        r.put("comment", preview);
        r.put("comment_num", comments.size());
        return r;
    }

    /** Like or diss toggle: on again turns it off; turning it on drops the opposite one. */
    private static JSONObject vote(Store s, Req q, String mine, String other) {
        JSONObject u = q.user(), t = tease(s, q.param("tease_id"));
        String uid = u.getString("id");
        if (!t.getJSONArray(mine).remove(uid)) {
            t.getJSONArray(mine).add(uid);
            t.getJSONArray(other).remove(uid);
        }
        return row(s, t, u);
    }

    /** Width and height from the image's header, or null when it isn't an image ImageIO reads. */
    static int[] imageSize(byte[] data) {
        if (data == null) {
            return null;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return new int[]{reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException e) {
            // unreadable: not an image
        }
        return null;
    }
}
