/*
 * Part of the backend stand-in (see Backend): messages and notices, the IM black list, push settings, share statistics.
 *
 * Interaction messages are the records Store.notify keeps (messages: uid, fromUid, source, data). The data keys read
 * here: pid (picComment, picCommend, award), postId (postComment, postCommend), cid (the comment, for picComment and
 * postComment), g, gc, gr (award: points given, points and renown the owner gained). Likes and follows are gathered
 * into one message per picture, per post, and one for all follows (userCount, userList, newest first), as the app's
 * "共N位用户" rows show them; a message whose picture or post is gone is left out.
 * Tables kept here: notices (uid 0 = every user; content, source, data{id}, or pageType: the newest editorial page
 * of that type gives the id), noticeDeletes (uid, noticeId: a user's own view), imBlacks (uid, blackUid),
 * pushSettings (uid, deviceToken, allow), shareStats (platform, datatype, dataid, count). seed-messages.json beside
 * this file holds the notices.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Messages {
    static final List<String> PLATFORMS = Arrays.asList("QQ", "QZONE", "WEIXIN", "PENGYOUQUAN", "SINAWEIBO", "TENCENTWEIBO");

    static void register(Backend b) {
        Store s = b.store;
        s.load("seed-messages.json");

        b.route("/notifies/message.json", req -> {
            long me = req.me().getLongValue("uid");
            // one message per gathered group, placed by its newest record
            Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
            for (JSONObject m : s.where("messages", m -> m.getLongValue("uid") == me)) {
                groups.computeIfAbsent(groupKey(m), k -> new ArrayList<>()).add(m);
            }
            List<JSONObject> all = new ArrayList<>();
            for (List<JSONObject> group : groups.values()) {
                JSONObject e = message(s, group);
                if (e != null) all.add(e);
            }
            return Stars.row("notifications", Store.array(Backend.page(all, req)));
        });

        b.route("/notifies/notify.json", req -> {
            long me = req.me().getLongValue("uid");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject n : visibleNotices(s, me)) {
                String id = noticeTarget(s, n);
                if (id == null) continue;
                JSONObject o = Stars.row("id", n.getLongValue("id"), "content", n.getString("content"),
                        "createdAt", n.getLongValue("createdAt"), "source", n.getString("source"));
                o.put("data", Stars.row("id", id));
                all.add(o);
            }
            return Stars.row("notifications", Store.array(Backend.page(all, req)));
        });

        b.route("/notifies/delete.json", req -> {
            long me = req.me().getLongValue("uid");
            long id = Long.parseLong(req.need("id"));
            if (visibleNotices(s, me).stream().noneMatch(n -> n.getLongValue("id") == id)) {
                throw new Backend.Fail(404, "404", "通知不存在");
            }
            s.insert("noticeDeletes", Stars.row("uid", me, "noticeId", id));
            return Backend.success();
        });

        // device_token is "gt-" + the push client id; without an id the device cannot be reached
        b.route("/notifies/push/set.json", req -> {
            long me = req.me().getLongValue("uid");
            String token = req.need("device_token");
            if (!token.startsWith("gt-") || token.length() == 3) throw new Backend.Fail(400, "400", "设备未注册推送");
            s.delete("pushSettings", p -> p.getLongValue("uid") == me);
            s.insert("pushSettings", Stars.row("uid", me, "deviceToken", token, "allow", req.boolParam("allow")));
            return Backend.success();
        });

        b.route("/yim/user/black.json", req -> {
            long me = imUser(req);
            JSONArray data = new JSONArray();
            for (long other : targets(s, req)) {
                if (other == me) throw new Backend.Fail(400, "400", "不能屏蔽自己");
                s.link("imBlacks", me, "blackUid", other);
                data.add(simpleUser(s, other));
            }
            JSONObject o = Backend.success();
            o.put("data", data);
            return o;
        });

        b.route("/yim/user/unblack.json", req -> {
            long me = imUser(req);
            JSONArray data = new JSONArray();
            for (long other : targets(s, req)) {
                s.unlink("imBlacks", me, "blackUid", other);
                data.add(simpleUser(s, other));
            }
            JSONObject o = Backend.success();
            o.put("data", data);
            return o;
        });

        b.route("/share/statistics.json", req -> {
            String platform = req.need("platform");
            if (!PLATFORMS.contains(platform)) throw new Backend.Fail(400, "400", "未知的分享平台");
            String type = req.need("datatype"), id = req.need("dataid");
            JSONObject row = s.first("shareStats", x -> platform.equals(x.getString("platform"))
                    && type.equals(x.getString("datatype")) && id.equals(x.getString("dataid")));
            if (row == null) row = s.insert("shareStats", Stars.row("platform", platform, "datatype", type, "dataid", id, "count", 0));
            row.put("count", row.getIntValue("count") + 1);
            return Backend.success();
        });
    }

    /** The signed-in user, who may only change their own list. */
    private static long imUser(Req req) {
        long me = req.me().getLongValue("uid");
        if (req.longParam("userId", me) != me) throw new Backend.Fail(403, "403", "无权操作");
        return me;
    }

    private static List<Long> targets(Store s, Req req) {
        List<Long> ids = new ArrayList<>();
        for (String id : req.need("blackUserIds").split(",")) {
            ids.add(s.need("users", Long.parseLong(id.trim()), "用户不存在").getLongValue("uid"));
        }
        return ids;
    }

    private static List<JSONObject> visibleNotices(Store s, long me) {
        return s.where("notices", n -> (n.getLongValue("uid") == 0 || n.getLongValue("uid") == me)
                && s.first("noticeDeletes", d -> d.getLongValue("uid") == me
                && d.getLongValue("noticeId") == n.getLongValue("id")) == null);
    }

    /** The id the notice opens: its own, or the newest editorial page of its pageType (none yet: not shown). */
    private static String noticeTarget(Store s, JSONObject n) {
        JSONObject data = n.getJSONObject("data");
        if (data != null && data.getString("id") != null) return data.getString("id");
        String type = n.getString("pageType");
        List<JSONObject> pages = s.where("pages", p -> type != null && type.equals(p.getString("type")));
        return pages.isEmpty() ? null : pages.get(0).getString("id");
    }

    private static String groupKey(JSONObject m) {
        String source = m.getString("source");
        JSONObject d = m.getJSONObject("data");
        switch (source) {
            case "picCommend":
                return source + d.getLongValue("pid");
            case "postCommend":
                return source + d.getLongValue("postId");
            case "follow":
                return source;
            default:
                return source + m.getLongValue("id");
        }
    }

    /** A MessageEntity from a group of records (newest first), or null when what it concerns is gone. */
    private static JSONObject message(Store s, List<JSONObject> group) {
        JSONObject m = group.get(0);
        JSONObject d = m.getJSONObject("data") == null ? new JSONObject() : m.getJSONObject("data");
        String source = m.getString("source");
        JSONObject data = new JSONObject();
        String content = "";
        if (d.containsKey("pid")) {
            JSONObject pic = s.find("pictures", d.getLongValue("pid"));
            if (pic == null) return null;
            data.put("pic", Stars.row("id", pic.getLongValue("id"), "middlePic", Shapes.sized(pic.getString("picUrl"), "640x0")));
        }
        if (d.containsKey("postId")) {
            JSONObject post = s.find("posts", d.getLongValue("postId"));
            if (post == null) return null;
            data.put("post", post(s, post));
        }
        if (d.containsKey("cid")) {
            data.put("cid", d.getLongValue("cid"));
            JSONObject c = s.find("picComment".equals(source) ? "comments" : "postComments", d.getLongValue("cid"));
            if (c != null) content = c.getString("text");
        }
        for (String k : new String[]{"g", "gc", "gr"}) {
            if (d.get(k) != null) data.put(k, d.getString(k));
        }
        JSONArray users = new JSONArray();
        List<Long> seen = new ArrayList<>();
        for (JSONObject r : group) {
            long from = r.getLongValue("fromUid");
            if (seen.contains(from) || s.find("users", from) == null) continue;
            seen.add(from);
            users.add(simpleUser(s, from));
        }
        if (users.isEmpty()) return null;
        data.put("userCount", users.size());
        data.put("userList", users);
        JSONObject o = Stars.row("id", m.getLongValue("id"), "source", source, "content", content,
                "createdAt", m.getLongValue("createdAt"));
        o.put("user", users.get(0));
        o.put("data", data);
        return o;
    }

    /**
     * A user as messages and the IM black list show one. The app keeps its black list as these objects and removes
     * one by equality, so the same user always gives the same object (/yim/user/blackers.json should answer these).
     */
    static JSONObject simpleUser(Store s, long uid) {
        JSONObject u = s.find("users", uid);
        return Stars.row("uid", uid, "nickName", u.getString("nickName"), "smallAvatar", u.getString("smallAvatar"),
                "type", u.getIntValue("type"));
    }

    private static JSONObject post(Store s, JSONObject post) {
        JSONObject o = Stars.row("id", post.getLongValue("id"), "topicId", post.getLongValue("topicId"));
        JSONObject topic = s.find("topics", post.getLongValue("topicId"));
        if (topic != null) o.put("topic", Stars.row("id", topic.getLongValue("id"), "title", topic.getString("title"),
                "image", topic.getString("image")));
        JSONArray images = new JSONArray();
        JSONArray stored = post.getJSONArray("images");
        if (stored != null) {
            for (Object i : stored) images.add(Stars.row("picUrl", ((JSONObject) i).getString("url")));
        }
        o.put("images", images);
        return o;
    }
}
