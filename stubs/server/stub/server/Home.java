/*
 * Part of the backend stand-in (see Backend): the main screen. Start-up calls (IM token, chat blacklist, liked stars),
 * the square, liked-stars and friends feeds, the lick home (banner, editors' picks, rankings, hot topics and posts),
 * the god picks and their categories, the profile updates and the daily sign-in.
 * Own tables (seed-home.json): banners (type, link, title, cover: the lick home's banner, the newest shown) and
 * godProps (the 9 god-pick categories). The IM blacklist is the messages area's imBlacks; users keep
 * imToken, the RongCloud token issued to them ("<uid>:<random>", as the IM stand-in reads it).
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;

class Home {
    /** What the fan card (and the avatar) update may change on the user record, under the app's names. */
    private static final String[] ARCHIVE = {"headImg", "nickName", "gender", "age", "star", "province", "city",
            "qingGan", "brief", "beiZhu"};

    static void register(Backend b) {
        Store s = b.store;
        s.load("seed-home.json");

        // Start-up after login
        b.route("/yim/user/token.json", req -> {
            JSONObject me = req.me();
            if (me.getString("imToken") == null) {
                me.put("imToken", me.getLongValue("uid") + ":" + UUID.randomUUID().toString().replace("-", ""));
            }
            JSONObject data = Stars.row("userId", me.getLongValue("uid"), "token", me.getString("imToken"));
            return Stars.row("code", 200, "data", data.toJSONString()); // the app parses data a second time
        });
        // offset counts pages from 1 here, as the app asks for the first hundred with offset=1
        b.route("/yim/user/blackers.json", req -> {
            long me = req.me().getLongValue("uid");
            int size = req.intParam("size", 100), from = (Math.max(req.intParam("offset", 1), 1) - 1) * size;
            JSONArray data = new JSONArray();
            List<JSONObject> blacks = s.where("imBlacks", x -> x.getLongValue("uid") == me);
            for (JSONObject x : blacks.subList(Math.min(from, blacks.size()), Math.min(blacks.size(), from + size))) {
                data.add(Messages.simpleUser(s, x.getLongValue("blackUid")));
            }
            return Stars.row("data", data);
        });
        b.route("/resource/start_load.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONArray liked = new JSONArray();
            for (JSONObject x : s.where("subs", x -> x.getLongValue("uid") == me)) liked.add(x.getLongValue("artistId"));
            return Stars.row("artist_SUB", liked);
        });

        // Tab 0
        b.route("/public/list.json", req -> Shapes.pictures(s, Backend.page(s.where("pictures", p -> true), req), req.myId()));
        b.route("/picture/sub/list/hot.json", req -> {
            long me = req.me().getLongValue("uid");
            List<Long> liked = new ArrayList<>();
            for (JSONObject x : s.where("subs", x -> x.getLongValue("uid") == me)) liked.add(x.getLongValue("artistId"));
            // one item per upload post (status) holding a picture of a liked star, newest first
            List<JSONObject> statuses = s.where("statuses", st -> s.first("pictures", p -> p.getLongValue("statusId")
                    == st.getLongValue("id") && p.getJSONArray("artistIds") != null
                    && p.getJSONArray("artistIds").stream().anyMatch(a -> liked.contains(((Number) a).longValue()))) != null);
            JSONArray items = new JSONArray();
            for (JSONObject st : Backend.page(statuses, req)) items.add(statusItem(s, st, me));
            return Stars.row("subArtist", !liked.isEmpty(), "hotPictureModels", items);
        });
        b.route("/statuses/timeline/friends2.json", req -> {
            long me = req.me().getLongValue("uid");
            List<Object> friends = new ArrayList<>();
            for (JSONObject f : s.where("follows", f -> f.getLongValue("uid") == me)) friends.add(f.getLongValue("followId"));
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject st : s.where("statuses", x -> friends.contains(x.getLongValue("uid")))) {
                List<JSONObject> pics = s.where("pictures", p -> p.getLongValue("statusId") == st.getLongValue("id"));
                if (pics.isEmpty()) continue;
                JSONObject data = pics.size() == 1 ? Shapes.picture(s, pics.get(0), me) : st.clone();
                data.put("images", Shapes.pictures(s, pics, me));
                data.put("picCount", pics.size());
                all.add(entry(s, st, pics.size() == 1 ? "pic" : "status", data, me));
            }
            for (JSONObject t : s.where("topics", x -> friends.contains(x.getLongValue("uid")))) {
                all.add(entry(s, t, "topic", t.clone(), me));
            }
            for (JSONObject p : s.where("posts", x -> friends.contains(x.getLongValue("uid")))) {
                JSONObject data = p.clone();
                JSONArray images = new JSONArray();
                for (Object o : p.getJSONArray("images") == null ? new JSONArray() : p.getJSONArray("images")) {
                    JSONObject i = (JSONObject) o;
                    images.add(Stars.row("picUrl", i.getString("url"), "width", i.get("width"), "height", i.get("height")));
                }
                data.put("images", images);
                if (!images.isEmpty()) data.put("picUrl", images.getJSONObject(0).getString("picUrl"));
                JSONObject topic = s.find("topics", p.getLongValue("topicId"));
                if (topic != null) data.put("topic", Stars.row("id", topic.get("id"), "title", topic.get("title")));
                all.add(entry(s, p, "post", data, me));
            }
            all.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("id")).reversed());
            return Backend.page(all, req); // maxId: older than the last entry shown; sinceId 0 is a refresh
        });

        // The lick home
        b.route("/operate/page.json", req -> {
            JSONObject o = new JSONObject();
            List<JSONObject> banners = s.where("banners", x -> true);
            o.put("banner", banners.isEmpty() ? null : banners.get(0));
            JSONArray recs = new JSONArray();
            List<JSONObject> pages = s.where("pages", x -> true); // the newest 11: two pager pages with "往期回顾"
            for (JSONObject p : pages.subList(0, Math.min(11, pages.size()))) {
                recs.add(Stars.row("id", p.get("id"), "title", p.get("title"), "cover", p.get("cover"),
                        "bigCover", p.get("bigCover"), "type", p.get("type"), "dateCreated", p.get("createdAt")));
            }
            o.put("recs", recs.isEmpty() ? null : recs); // no editorial page yet: the app shows its error page
            o.put("ranks", ranks(s));
            JSONArray topics = new JSONArray();
            for (JSONObject t : top(s.where("topics", x -> true), t -> postCount(s, t.getLongValue("id"))).subList(0,
                    Math.min(6, s.table("topics").size()))) {
                topics.add(Stars.row("id", t.get("id"), "title", t.get("title")));
            }
            o.put("topics", topics);
            o.put("hots", hotPosts(s, 0, 4));
            return o;
        });
        b.route("/topic/posts/hot.json", req -> hotPosts(s, req.intParam("offset", 0), req.intParam("size", 20)));

        // God picks
        b.route("/picture/god/props.json", req -> {
            List<JSONObject> props = new ArrayList<>(s.table("godProps"));
            JSONArray list = new JSONArray();
            for (JSONObject p : Backend.page(props, req)) {
                JSONObject o = p.clone();
                List<JSONObject> picks = godPicks(s, p.getString("tag"));
                if (!picks.isEmpty()) o.put("imgUrl", Shapes.sized(picks.get(0).getString("picUrl"), "320x0"));
                if (o.getString("imgUrl") == null) o.put("imgUrl", "");
                list.add(o);
            }
            return list;
        });
        b.route("/picture/god/index.json", req -> godInfos(s, Backend.page(godPicks(s, null), req)));
        b.route("/picture/god/list.json", req -> {
            JSONObject prop = s.need("godProps", Long.parseLong(req.need("propId")), "分类不存在");
            return godInfos(s, Backend.page(godPicks(s, prop.getString("tag")), req));
        });

        // Sign-in; profile background and avatar (and the whole fan card)
        b.route("/common/account/sign_in_show.json", req -> signInfo(req.me()));
        b.route("/common/account/sign_in.json", req -> {
            JSONObject me = req.me();
            if (me.getJSONArray("signDays") == null) me.put("signDays", new JSONArray());
            if (me.getJSONArray("signDays").contains(Dates.today())) throw new Backend.Fail(400, "400", "今天已经签到过了");
            me.getJSONArray("signDays").add(Dates.today());
            return signInfo(me);
        });
        b.route("/account/user/update.json", req -> {
            JSONObject me = req.me();
            me.put("bgImgUrl", req.need("bgImgUrl"));
            return Store.publicUser(me);
        });
        b.route("/account/user/updateArchives.json", req -> {
            JSONObject me = req.me();
            for (String key : ARCHIVE) {
                if (req.param(key) != null) me.put(key, req.param(key));
            }
            if (req.param("headImg") != null) { // the card's avatar is the user's avatar
                me.put("bigAvatar", req.param("headImg"));
                me.put("smallAvatar", Shapes.sized(req.param("headImg"), "100x100"));
            }
            return Store.publicUser(me);
        });
    }

    /** A timeline entry: its id (the source record's, so entries of all kinds page together) and the data shown. */
    private static JSONObject entry(Store s, JSONObject source, String type, JSONObject data, long viewer) {
        data.put("created", source.getLongValue("createdAt"));
        data.put("createdAt", source.getLongValue("createdAt"));
        data.put("user", Shapes.user(s, source.getLongValue("uid"), viewer));
        return Stars.row("id", source.getLongValue("id"), "type", type, "data", data);
    }

    /** An upload post as the liked-stars feed shows it (AlbumItem, type 0 = a status, opened by its id). */
    private static JSONObject statusItem(Store s, JSONObject st, long viewer) {
        long sid = st.getLongValue("id");
        List<JSONObject> pics = s.where("pictures", p -> p.getLongValue("statusId") == sid);
        JSONObject cover = pics.get(0);
        int likes = 0, comments = 0;
        for (JSONObject p : pics) {
            likes += s.count("picLikes", x -> x.getLongValue("pid") == p.getLongValue("id"));
            comments += s.count("comments", x -> x.getLongValue("pid") == p.getLongValue("id"));
        }
        return Stars.row("id", sid, "sid", sid, "type", 0, "picId", cover.getLongValue("id"), "imgCount", pics.size(),
                "picCount", pics.size(), "thumbnailPic", Shapes.sized(cover.getString("picUrl"), "320x0"),
                "width", cover.getIntValue("width"), "height", cover.getIntValue("height"), "text", st.getString("text"),
                "commendCount", likes, "commentCount", comments, "createdAt", st.getLongValue("createdAt"),
                "user", Shapes.user(s, st.getLongValue("uid"), viewer));
    }

    /** The list sorted by the score, highest first (stable: newest first among equals). */
    private static List<JSONObject> top(List<JSONObject> list, ToIntFunction<JSONObject> score) {
        List<JSONObject> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingInt(score).reversed());
        return sorted;
    }

    private static int postCount(Store s, long topicId) {
        return s.count("posts", p -> p.getLongValue("topicId") == topicId);
    }

    /** Posts with pictures, the most liked first. */
    private static JSONArray hotPosts(Store s, int offset, int size) {
        List<JSONObject> posts = top(s.where("posts", p -> p.getJSONArray("images") != null && !p.getJSONArray("images").isEmpty()),
                p -> s.count("postLikes", x -> x.getLongValue("postId") == p.getLongValue("id")));
        JSONArray list = new JSONArray();
        for (JSONObject p : posts.subList(Math.min(offset, posts.size()), Math.min(posts.size(), offset + size))) {
            JSONObject topic = s.find("topics", p.getLongValue("topicId"));
            list.add(Stars.row("id", p.get("id"), "topicId", p.get("topicId"), "images", p.get("images"),
                    "topic", topic == null ? null : Stars.row("id", topic.get("id"), "title", topic.get("title"))));
        }
        return list;
    }

    /** The entries of the four leaderboards, each with the head of its current leader. */
    private static JSONArray ranks(Store s) {
        Map<String, Object[]> leaders = new LinkedHashMap<>();
        List<JSONObject> posters = top(s.where("users", u -> true), u -> s.count("posts", p -> p.getLongValue("uid") == u.getLongValue("uid")));
        leaders.put("power", posters.isEmpty() ? null : new Object[]{posters.get(0).get("bigAvatar"), posters.get(0).get("uid")});
        List<JSONObject> picks = godPicks(s, null);
        JSONObject god = picks.isEmpty() ? null : s.find("users", picks.get(0).getLongValue("uid"));
        leaders.put("god", god == null ? null : new Object[]{god.get("bigAvatar"), god.get("uid")});
        List<JSONObject> stars = top(s.where("stars", x -> true), x -> s.count("subs", y -> y.getLongValue("artistId") == x.getLongValue("id")));
        leaders.put("star", stars.isEmpty() ? null : new Object[]{stars.get(0).get("headImg"), stars.get(0).get("id")});
        List<JSONObject> topics = top(s.where("topics", x -> true), t -> postCount(s, t.getLongValue("id")));
        leaders.put("topic", topics.isEmpty() ? null : new Object[]{topics.get(0).get("image"), topics.get(0).get("id")});
        JSONArray ranks = new JSONArray();
        leaders.forEach((type, l) -> ranks.add(Stars.row("type", type, "headImg", l == null ? null : l[0],
                "belongId", l == null ? 0 : l[1])));
        return ranks;
    }

    /** The god picks (pictures with at least one like, the most liked first), of one category's tag or all. */
    private static List<JSONObject> godPicks(Store s, String tag) {
        List<JSONObject> liked = s.where("pictures", p -> s.count("picLikes", x -> x.getLongValue("pid") == p.getLongValue("id")) > 0
                && (tag == null || p.getJSONArray("tags") != null && p.getJSONArray("tags").contains(tag)));
        return top(liked, p -> s.count("picLikes", x -> x.getLongValue("pid") == p.getLongValue("id")));
    }

    /** God picks as the lick-god lists read them; count and albumId are those of the upload post holding the picture. */
    private static JSONArray godInfos(Store s, List<JSONObject> picks) {
        JSONArray list = new JSONArray();
        for (JSONObject p : picks) {
            JSONObject u = s.find("users", p.getLongValue("uid"));
            long sid = p.getLongValue("statusId");
            list.add(Stars.row("picId", p.get("id"), "imgUrl", Shapes.sized(p.getString("picUrl"), "320x0"),
                    "width", p.get("width"), "height", p.get("height"), "comment", p.getString("text") == null ? "" : p.getString("text"),
                    "userId", p.get("uid"), "name", u == null ? null : u.get("nickName"),
                    "headImg", u == null ? null : u.get("bigAvatar"), "albumId", sid,
                    "count", sid == 0 ? 1 : s.count("pictures", x -> x.getLongValue("statusId") == sid)));
        }
        return list;
    }

    /** The user's sign-in record: the last day signed (ms), the run of days up to it (0 once broken), all days. */
    private static JSONObject signInfo(JSONObject u) {
        List<String> days = u.getJSONArray("signDays") == null ? new ArrayList<>()
                : u.getJSONArray("signDays").toJavaList(String.class);
        if (days.isEmpty()) return Stars.row("lastSignDate", 0, "continueDays", 0, "allDays", 0);
        LocalDate last = days.stream().map(LocalDate::parse).max(Comparator.naturalOrder()).get();
        int run = 0;
        if (!last.isBefore(LocalDate.parse(Dates.today()).minusDays(1))) {
            while (days.contains(last.minusDays(run).toString())) run++;
        }
        return Stars.row("lastSignDate", last.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                "continueDays", run, "allDays", days.size());
    }
}
