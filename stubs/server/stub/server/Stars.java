/*
 * Part of the backend stand-in (see Backend): stars and the follow graph: liking (subscribing to) and hating
 * (blacklisting) stars, the recommended and searched star lists, following and unfollowing users.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class Stars {

    static void register(Backend b) {
        Store s = b.store;
        // artistId: one id, or several joined by commas (the first-login guide)
        b.route("/picture/sub/create.json", req -> {
            long me = req.me().getLongValue("uid");
            for (String id : req.need("artistId").split(",")) {
                long artist = s.need("stars", Long.parseLong(id.trim()), "明星不存在").getLongValue("id");
                if (s.first("subs", x -> x.getLongValue("uid") == me && x.getLongValue("artistId") == artist) != null) continue;
                s.delete("hates", x -> x.getLongValue("uid") == me && x.getLongValue("artistId") == artist);
                s.insert("subs", row("uid", me, "artistId", artist));
            }
            return Backend.success();
        });
        b.route("/picture/sub/delete.json", req -> {
            long me = req.me().getLongValue("uid");
            long artist = Long.parseLong(req.need("artistId"));
            s.delete("subs", x -> x.getLongValue("uid") == me && x.getLongValue("artistId") == artist);
            return Backend.success();
        });
        // a hated star leaves the user's liked list
        b.route("/public/blacklist/add.json", req -> {
            long me = req.me().getLongValue("uid");
            long artist = s.need("stars", Long.parseLong(req.need("id")), "明星不存在").getLongValue("id");
            s.delete("subs", x -> x.getLongValue("uid") == me && x.getLongValue("artistId") == artist);
            if (s.first("hates", x -> x.getLongValue("uid") == me && x.getLongValue("artistId") == artist) == null) {
                s.insert("hates", row("uid", me, "artistId", artist));
            }
            return Backend.success();
        });
        b.route("/public/blacklist/del.json", req -> {
            long me = req.me().getLongValue("uid");
            for (String id : req.need("ids").split(",")) {
                long artist = Long.parseLong(id.trim());
                s.delete("hates", x -> x.getLongValue("uid") == me && x.getLongValue("artistId") == artist);
            }
            return Backend.success();
        });
        // the most liked stars first
        b.route("/picture/sub/list/recommend.json", req -> stars(s, s.where("stars", x -> true), req));
        // by name (key), or by area and property (the guide's filter)
        b.route("/picture/sub/list/search.json", req -> {
            String key = req.param("key"), area = req.param("area"), property = req.param("property");
            return stars(s, s.where("stars", x -> (key == null || x.getString("name").toLowerCase().contains(key.toLowerCase()))
                    && (area == null || area.equals(x.getString("area")))
                    && (property == null || property.equals(x.getString("property")))), req);
        });

        b.route("/friendships/create.json", req -> {
            long me = req.me().getLongValue("uid");
            long uid = s.need("users", Long.parseLong(req.need("uid")), "用户不存在").getLongValue("uid");
            if (uid == me) throw new Backend.Fail(400, "400", "不能关注自己");
            if (s.first("follows", f -> f.getLongValue("uid") == me && f.getLongValue("followId") == uid) == null) {
                s.insert("follows", row("uid", me, "followId", uid));
                s.notify(uid, me, "follow", new JSONObject());
            }
            return Backend.success();
        });
        b.route("/friendships/delete.json", req -> {
            long me = req.me().getLongValue("uid");
            long uid = Long.parseLong(req.need("uid"));
            s.delete("follows", f -> f.getLongValue("uid") == me && f.getLongValue("followId") == uid);
            return Backend.success();
        });
    }

    static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A page of stars, the most liked first, as the viewer sees them. */
    static JSONArray stars(Store s, List<JSONObject> all, Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject star : all) list.add(Shapes.star(s, star, req.myId()));
        list.sort((a, b) -> ((JSONObject) b).getIntValue("subNum") - ((JSONObject) a).getIntValue("subNum"));
        int from = Math.min(req.intParam("offset", 0), list.size());
        return new JSONArray(list.subList(from, Math.min(list.size(), from + req.intParam("size", 20))));
    }
}
