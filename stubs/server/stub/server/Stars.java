/*
 * Part of the backend stand-in (see Backend): stars and the follow graph: liking (subscribing to) and hating
 * (blacklisting) stars, the recommended and searched star lists, following and unfollowing users; a star's page
 * (its recent posts, 24 h hot and god pictures, contributors, top uploaders and fans), liked and hated stars,
 * fans and follows, the leaderboards and the fan card (archive).
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Stars {
    /** How many stars one user may like. */
    static final int LIKE_LIMIT = 100;
    static final long DAY = 24 * 60 * 60 * 1000L;

    static void register(Backend b) {
        Store s = b.store;
        // artistId: one id, or several joined by commas (the first-login guide); at most LIKE_LIMIT liked stars
        b.route("/picture/sub/create.json", req -> {
            long me = req.me().getLongValue("uid");
            List<Long> added = new ArrayList<>();
            for (String id : req.need("artistId").split(",")) {
                long artist = s.need("stars", Long.parseLong(id.trim()), "明星不存在").getLongValue("id");
                if (!added.contains(artist) && !likes(s, me, artist)) added.add(artist);
            }
            if (s.count("subs", x -> x.getLongValue("uid") == me) + added.size() > LIKE_LIMIT) {
                throw new Backend.Fail(400, "20501", "喜欢的明星已经超过" + LIKE_LIMIT + "个了，不能再多了！");
            }
            for (long artist : added) {
                s.unlink("hates", me, "artistId", artist);
                s.insert("subs", row("uid", me, "artistId", artist));
            }
            return Backend.success();
        });
        b.route("/picture/sub/delete.json", req -> {
            long me = req.me().getLongValue("uid");
            long artist = Long.parseLong(req.need("artistId"));
            s.unlink("subs", me, "artistId", artist);
            return Backend.success();
        });
        // a hated star leaves the user's liked list
        b.route("/public/blacklist/add.json", req -> {
            long me = req.me().getLongValue("uid");
            long artist = s.need("stars", Long.parseLong(req.need("id")), "明星不存在").getLongValue("id");
            s.unlink("subs", me, "artistId", artist);
            s.link("hates", me, "artistId", artist);
            return Backend.success();
        });
        b.route("/public/blacklist/del.json", req -> {
            long me = req.me().getLongValue("uid");
            for (String id : req.need("ids").split(",")) {
                long artist = Long.parseLong(id.trim());
                s.unlink("hates", me, "artistId", artist);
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
            if (s.link("follows", me, "followId", uid)) {
                s.notify(uid, me, "follow", new JSONObject());
            }
            return Backend.success();
        });
        b.route("/friendships/delete.json", req -> {
            long me = req.me().getLongValue("uid");
            long uid = Long.parseLong(req.need("uid"));
            s.unlink("follows", me, "followId", uid);
            return Backend.success();
        });
        registerStarPage(b);
        registerLists(b);
        registerRanks(b);
        registerArchive(b);
    }

    /** A star's page: its header, recent posts, 24 h hot and god pictures, contributors, top uploaders, fans. */
    static void registerStarPage(Backend b) {
        Store s = b.store;
        b.route("/picture/sub/artist.json", req -> {
            JSONObject star = Shapes.star(s, s.need("stars", req.longParam("artistId", 0), "明星不存在"), req.myId());
            star.put("bigvNum", uploaders(s, star.getLongValue("id")).size());
            return star;
        });
        // one entry a post (status) with pictures linked to the star: type pic when it holds one picture, else status
        b.route("/statuses/timeline/artist.json", req -> {
            long artist = req.longParam("artistId", 0);
            Map<Long, List<JSONObject>> posts = new LinkedHashMap<>();
            for (JSONObject p : starPictures(s, artist)) {
                long key = p.getLongValue("statusId") != 0 ? p.getLongValue("statusId") : p.getLongValue("id");
                posts.computeIfAbsent(key, k -> new ArrayList<>()).add(p);
            }
            List<JSONObject> entries = new ArrayList<>();
            for (Map.Entry<Long, List<JSONObject>> e : posts.entrySet()) {
                List<JSONObject> pics = e.getValue();
                JSONObject data = Shapes.picture(s, pics.get(pics.size() - 1), req.myId());
                String type = "pic";
                if (pics.size() > 1) {
                    type = "status";
                    int likes = 0, comments = 0;
                    for (JSONObject p : pics) {
                        JSONObject one = Shapes.picture(s, p, req.myId());
                        likes += one.getIntValue("commendCount");
                        comments += one.getIntValue("commentCount");
                    }
                    data.put("id", e.getKey());
                    data.put("commendCount", likes);
                    data.put("commentCount", comments);
                    data.put("images", Shapes.pictures(s, pics, req.myId()));
                }
                data.put("picCount", pics.size());
                entries.add(row("id", e.getKey(), "type", type, "data", data));
            }
            entries.sort((x, y) -> Long.compare(y.getLongValue("id"), x.getLongValue("id")));
            return Store.array(Backend.page(entries, req));
        });
        // the star's pictures of the last 24 hours, the most liked first
        b.route("/charts/hot/list.json", req -> {
            long since = System.currentTimeMillis() - DAY;
            List<JSONObject> pics = starPictures(s, req.longParam("artistId", 0));
            pics.removeIf(p -> p.getLongValue("createdAt") < since);
            return singles(s, byLikes(s, pics), req);
        });
        // the star's god picks: its pictures with at least one like, the most liked first
        b.route("/picture/god/artist.json", req -> {
            List<JSONObject> pics = starPictures(s, req.longParam("artistId", 0));
            pics.removeIf(p -> likes(s, p) == 0);
            return singles(s, byLikes(s, pics), req);
        });
        // the users whose pictures of the star got the most likes
        b.route("/charts/contribution/list.json", req -> {
            Map<Long, Integer> score = new HashMap<>();
            for (JSONObject p : starPictures(s, req.longParam("artistId", 0))) {
                score.merge(p.getLongValue("uid"), likes(s, p), Integer::sum);
            }
            JSONArray list = new JSONArray();
            List<Map.Entry<Long, Integer>> ranked = ranked(score);
            for (int i = 0; i < ranked.size(); i++) {
                JSONObject u = Shapes.user(s, ranked.get(i).getKey(), req.myId());
                if (u == null) continue;
                list.add(row("uid", u.get("uid"), "nickName", u.get("nickName"), "smallAvatar", u.get("smallAvatar"),
                        "prestigeValue", ranked.get(i).getValue(), "level", u.get("level"), "v", u.getBooleanValue("vuser"),
                        "subStatus", u.get("hasFollowed"), "ranking", i + 1));
            }
            return pageOf(list, req);
        });
        // the users with the most pictures linked to the star
        b.route("/picture/god/users.json", req -> users(s, uploaders(s, req.longParam("artistId", 0)), req));
        // the users who like the star, the latest first; subStatus: the viewer follows them
        b.route("/picture/sub/list/fans.json", req -> {
            long artist = req.longParam("artistId", 0);
            return users(s, ids(s.where("subs", x -> x.getLongValue("artistId") == artist), "uid"), req);
        });
    }

    /** Liked and hated stars, fans and follows of a user (uid; 0 or none: the signed-in user). */
    static void registerLists(Backend b) {
        Store s = b.store;
        b.route("/picture/sub/list/mysub.json", req -> {
            long uid = owner(req);
            JSONObject o = new JSONObject();
            o.put("simpleArtistSubModels", starList(s, ids(s.where("subs", x -> x.getLongValue("uid") == uid), "artistId"), req));
            return o;
        });
        b.route("/picture/sub/blacklist.json", req -> {
            long uid = owner(req);
            return starList(s, ids(s.where("hates", x -> x.getLongValue("uid") == uid), "artistId"), req);
        });
        // the users who follow uid, the latest first
        b.route("/friendships/followers.json", req -> {
            long uid = owner(req);
            return users(s, ids(s.where("follows", f -> f.getLongValue("followId") == uid), "uid"), req);
        });
        // the users uid follows, the latest first
        b.route("/friendships/friends.json", req -> {
            long uid = owner(req);
            return users(s, ids(s.where("follows", f -> f.getLongValue("uid") == uid), "followId"), req);
        });
    }

    /**
     * Leaderboards, the highest score first: 舔力 (power) is what a user did (pictures posted, likes given, comments
     * written), 舔神 (god) the likes the user's pictures got, a star's 人气 its fans, a topic's heat its posts and
     * collectors. Users and topics with no score are left out.
     */
    static void registerRanks(Backend b) {
        Store s = b.store;
        b.route("/rank/power/list.json", req -> userRank(s, req, uid -> s.count("pictures", p -> p.getLongValue("uid") == uid)
                + s.count("picLikes", x -> x.getLongValue("uid") == uid) + s.count("comments", x -> x.getLongValue("uid") == uid)));
        b.route("/rank/god/list.json", req -> userRank(s, req, uid -> {
            int n = 0;
            for (JSONObject p : s.where("pictures", p -> p.getLongValue("uid") == uid)) n += likes(s, p);
            return n;
        }));
        b.route("/rank/star/list.json", req -> {
            Map<Long, Integer> score = new HashMap<>();
            for (JSONObject star : s.table("stars")) {
                long id = star.getLongValue("id");
                score.put(id, s.count("subs", x -> x.getLongValue("artistId") == id));
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<Long, Integer> e : ranked(score)) {
                JSONObject star = s.find("stars", e.getKey());
                list.add(row("rank", list.size() + 1, "artistId", e.getKey(), "artistName", star.getString("name"),
                        "headImg", String.valueOf(star.getOrDefault("headImg", "")), "score", e.getValue()));
            }
            return pageOf(list, req);
        });
        b.route("/rank/topic/list.json", req -> {
            long me = req.myId();
            Map<Long, Integer> score = new HashMap<>();
            for (JSONObject t : s.table("topics")) {
                long id = t.getLongValue("id");
                int n = s.count("posts", p -> p.getLongValue("topicId") == id)
                        + s.count("topicFavorites", f -> f.getLongValue("topicId") == id);
                if (n > 0) score.put(id, n);
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<Long, Integer> e : ranked(score)) {
                JSONObject t = s.find("topics", e.getKey());
                list.add(row("rank", list.size() + 1, "topicId", e.getKey(), "title", t.getString("title"),
                        "content", t.getString("description"), "cover", String.valueOf(t.getOrDefault("image", "")), "score", e.getValue(),
                        "favorited", s.first("topicFavorites", f -> f.getLongValue("topicId") == e.getKey()
                                && f.getLongValue("uid") == me) != null));
            }
            return pageOf(list, req);
        });
    }

    /** The fan card, kept on the users record under the app's names; the reputation counted from likes. */
    static void registerArchive(Backend b) {
        Store s = b.store;
        b.route("/account/user/showArchives.json", req -> {
            JSONObject u = s.need("users", owner(req), "用户不存在");
            JSONObject o = Store.publicUser(u);
            o.remove("phone");
            o.remove("email");
            if (o.getString("headImg") == null) o.put("headImg", u.getString("smallAvatar"));
            o.put("dizhi", (u.getString("province") == null ? "" : u.getString("province"))
                    + " " + (u.getString("city") == null ? "" : u.getString("city")));
            long uid = u.getLongValue("uid"), today = System.currentTimeMillis() - DAY;
            int renown = 0, renownToday = 0;
            for (JSONObject p : s.where("pictures", p -> p.getLongValue("uid") == uid)) {
                long pid = p.getLongValue("id");
                renown += likes(s, p);
                renownToday += s.count("picLikes", x -> x.getLongValue("pid") == pid && x.getLongValue("createdAt") > today);
            }
            o.put("renownCount", renown);
            o.put("renownToday", renownToday);
            o.put("creditsCount", u.getIntValue("credits"));
            o.put("creditsToday", u.getIntValue("creditsToday"));
            return o;
        });
    }

    /** The user a list is about: uid, or the signed-in user when it is 0 or missing. */
    static long owner(Req req) {
        long uid = req.longParam("uid", 0);
        return uid != 0 ? uid : req.me().getLongValue("uid");
    }

    static boolean likes(Store s, long uid, long artist) {
        return s.first("subs", x -> x.getLongValue("uid") == uid && x.getLongValue("artistId") == artist) != null;
    }

    static int likes(Store s, JSONObject picture) {
        long pid = picture.getLongValue("id");
        return s.count("picLikes", x -> x.getLongValue("pid") == pid);
    }

    /** The pictures linked to a star, newest first. */
    static List<JSONObject> starPictures(Store s, long artist) {
        return s.where("pictures", p -> p.getJSONArray("artistIds") != null && p.getJSONArray("artistIds").contains(artist));
    }

    /** The most liked first (stable: newest first among equals). */
    static List<JSONObject> byLikes(Store s, List<JSONObject> pics) {
        List<JSONObject> sorted = new ArrayList<>(pics);
        sorted.sort((x, y) -> likes(s, y) - likes(s, x));
        return sorted;
    }

    /** A page of pictures as one-picture AlbumItems (id and picId the picture, sid its post). */
    static JSONArray singles(Store s, List<JSONObject> pics, Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject p : Backend.page(pics, req)) {
            JSONObject o = Shapes.picture(s, p, req.myId());
            o.put("picId", p.getLongValue("id"));
            o.put("imgCount", 1);
            o.put("picCount", 1);
            o.put("cover", o.getString("thumbnailPic"));
            o.remove("tags");
            list.add(o);
        }
        return list;
    }

    /** The users with the most pictures linked to the star, most first. */
    static List<Long> uploaders(Store s, long artist) {
        Map<Long, Integer> count = new HashMap<>();
        for (JSONObject p : starPictures(s, artist)) count.merge(p.getLongValue("uid"), 1, Integer::sum);
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : ranked(count)) ids.add(e.getKey());
        return ids;
    }

    /** Highest value first; among equals the higher (newer) id first. */
    static List<Map.Entry<Long, Integer>> ranked(Map<Long, Integer> score) {
        List<Map.Entry<Long, Integer>> list = new ArrayList<>(score.entrySet());
        list.sort((x, y) -> !x.getValue().equals(y.getValue()) ? y.getValue() - x.getValue() : Long.compare(y.getKey(), x.getKey()));
        return list;
    }

    static JSONArray userRank(Store s, Req req, java.util.function.ToIntFunction<Long> score) {
        Map<Long, Integer> scores = new HashMap<>();
        for (JSONObject u : s.table("users")) {
            int n = score.applyAsInt(u.getLongValue("uid"));
            if (n > 0) scores.put(u.getLongValue("uid"), n);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Integer> e : ranked(scores)) {
            JSONObject u = s.find("users", e.getKey());
            list.add(row("rank", list.size() + 1, "userId", e.getKey(), "userName", String.valueOf(u.getString("nickName")),
                    "headImg", u.getString("bigAvatar") != null ? u.getString("bigAvatar") : String.valueOf(u.getOrDefault("smallAvatar", "")),
                    "score", e.getValue(), "vuser", u.getBooleanValue("vuser"), "level", u.getIntValue("level")));
        }
        return pageOf(list, req);
    }

    static List<Long> ids(List<JSONObject> rows, String key) {
        List<Long> ids = new ArrayList<>();
        for (JSONObject r : rows) ids.add(r.getLongValue(key));
        return ids;
    }

    /** {"users": a page of users as the viewer sees them; subStatus too says the viewer follows them}. */
    static JSONObject users(Store s, List<Long> ids, Req req) {
        JSONArray list = new JSONArray();
        for (long id : ids) {
            JSONObject u = Shapes.user(s, id, req.myId());
            if (u == null) continue;
            u.remove("phone");
            u.remove("email");
            u.put("subStatus", u.get("hasFollowed"));
            list.add(u);
        }
        JSONObject o = new JSONObject();
        o.put("users", pageOf(list, req));
        return o;
    }

    /** A page of stars in the given order, as the viewer sees them. */
    static JSONArray starList(Store s, List<Long> ids, Req req) {
        JSONArray list = new JSONArray();
        for (long id : ids) {
            JSONObject star = s.find("stars", id);
            if (star != null) list.add(Shapes.star(s, star, req.myId()));
        }
        return pageOf(list, req);
    }

    /** A page of an already ordered list, by offset/offSet + size. */
    static JSONArray pageOf(JSONArray list, Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : list) rows.add((JSONObject) o);
        return Store.array(Backend.page(rows, req));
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
