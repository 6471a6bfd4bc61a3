/*
 * Part of the backend stand-in (see Backend): Search: recommendations, suggestions, search by type, missing-star reports.
 * The keyword matches, ignoring case, stars (name), users and V users (nickName), tags, topics (title, description,
 * tags), albums (title, description, tags) and pictures (text, tags); personal albums and their pictures are found
 * only by their owner. Each list is paged by offset and size. The screens read the body "null" as "no result" (their
 * empty page, or "no more" past the first page): the list answers (user, v, tag, topic) are "null" when nothing
 * matches and [] past the end (the user list would blank its rows on "null"); the object answers (all, artist, pic,
 * album) are "null" whenever the page holds nothing. Missing-star reports are kept in artistReports (uid, artistName).
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

class Search {

    static void register(Backend b) {
        Store s = b.store;
        // the most used tags, the most collected topics, the most liked stars, the most followed users
        b.route("/search/recommend.json", req -> {
            long me = req.myId();
            JSONObject o = new JSONObject();
            JSONArray tags = new JSONArray();
            for (JSONObject t : top(tags(s, "", me), t -> t.getIntValue("uses"), 10)) {
                tags.add(Stars.row("id", t.get("id"), "title", t.get("tag")));
            }
            o.put("tags", tags);
            JSONArray topics = new JSONArray();
            for (JSONObject t : top(topics(s, ""), t -> t.getIntValue("collectNum"), 6)) {
                topics.add(Stars.row("id", t.get("id"), "title", t.get("title")));
            }
            o.put("topics", topics);
            o.put("artists", top(stars(s, "", me), x -> x.getIntValue("fans"), 9));
            o.put("users", top(users(s, "", false, me).stream().filter(u -> u.getLongValue("id") != me)
                    .collect(Collectors.toList()), u -> u.getIntValue("fans"), 9));
            return o;
        });

        b.route("/search/so.json", req -> {
            String kw = keyword(req);
            if (kw.isEmpty()) throw new Backend.Fail(400, "400", "搜索内容不能为空!");
            long me = req.myId();
            String type = req.param("soType") == null ? "all" : req.param("soType");
            switch (type) {
                case "all": {
                    List<JSONObject> stars = stars(s, kw, me);
                    JSONObject artist = stars.stream().filter(x -> x.getString("name").equalsIgnoreCase(kw)).findFirst()
                            .orElse(stars.isEmpty() ? null : stars.get(0));
                    JSONObject o = new JSONObject();
                    o.put("users", Backend.page(users(s, kw, false, me), req));
                    o.put("topics", Backend.page(topics(s, kw), req));
                    o.put("albums", Backend.page(albums(s, kw, me), req));
                    o.put("pics", Backend.page(pictures(s, kw, me), req));
                    if (artist == null && nothing(o, "users", "topics", "albums", "pics")) return "null";
                    o.put("artist", artist);
                    return o;
                }
                case "artist": {
                    List<JSONObject> stars = stars(s, kw, me);
                    Set<Long> ids = stars.stream().map(x -> x.getLong("id")).collect(Collectors.toSet());
                    List<JSONObject> pics = visiblePictures(s, me).stream().filter(p -> p.getJSONArray("artistIds") != null
                            && p.getJSONArray("artistIds").stream().anyMatch(id -> ids.contains(((Number) id).longValue())))
                            .collect(Collectors.toList());
                    JSONObject o = new JSONObject();
                    o.put("artists", Backend.page(stars, req));
                    o.put("pics", Shapes.pictures(s, Backend.page(pics, req), me));
                    o.put("topics", Backend.page(topics(s, kw), req));
                    return nothing(o, "artists", "pics", "topics") ? "null" : o;
                }
                case "user":
                case "v":
                    return orNull(users(s, kw, type.equals("v"), me), req);
                case "tag":
                    return orNull(tags(s, kw, me), req);
                case "topic":
                    return orNull(topics(s, kw), req);
                case "pic": {
                    List<JSONObject> page = Backend.page(pictures(s, kw, me), req);
                    return page.isEmpty() ? "null" : Stars.row("data", page);
                }
                case "album": {
                    List<JSONObject> page = Backend.page(albums(s, kw, me), req);
                    return page.isEmpty() ? "null" : Stars.row("data", page);
                }
                default:
                    throw new Backend.Fail(400, "400", "不支持的搜索类型");
            }
        });

        // the names of the asked type (all: every type) that contain the keyword
        b.route("/search/suggest.json", req -> {
            String kw = keyword(req);
            String type = req.param("soType") == null ? "all" : req.param("soType");
            long me = req.myId();
            Set<String> names = new LinkedHashSet<>();
            if (!kw.isEmpty()) {
                boolean all = type.equals("all");
                if (all || type.equals("artist")) stars(s, kw, me).forEach(x -> names.add(x.getString("name")));
                if (all) users(s, kw, false, me).forEach(u -> names.add(u.getString("name")));
                if (all || type.equals("topic")) topics(s, kw).forEach(t -> names.add(t.getString("title")));
                if (all || type.equals("tag") || type.equals("pic")) tags(s, kw, me).forEach(t -> names.add(t.getString("tag")));
                if (type.equals("pic")) {
                    visiblePictures(s, me).stream().filter(p -> has(kw, p.getString("text")))
                            .forEach(p -> names.add(p.getString("text")));
                }
                if (all) albums(s, kw, me).forEach(a -> names.add(a.getString("title")));
            }
            names.remove(null);
            return Stars.row("data", new ArrayList<>(names).subList(0, Math.min(10, names.size())));
        });

        b.route("/feedback/artist.json", req -> {
            s.insert("artistReports", Stars.row("uid", req.myId(), "artistName", req.need("artistName").trim()));
            return Backend.success();
        });
    }

    private static String keyword(Req req) {
        return req.param("keyword") == null ? "" : req.param("keyword").trim();
    }

    /** Whether any of the texts, or any tag in a tag list, contains the keyword (ignoring case). */
    static boolean has(String kw, Object... fields) {
        String k = kw.toLowerCase();
        for (Object f : fields) {
            if (f instanceof String && ((String) f).toLowerCase().contains(k)) return true;
            if (f instanceof List) {
                for (Object t : (List<?>) f) {
                    if (t != null && t.toString().toLowerCase().contains(k)) return true;
                }
            }
        }
        return false;
    }

    private static boolean nothing(JSONObject o, String... lists) {
        for (String l : lists) {
            if (!((List<?>) o.get(l)).isEmpty()) return false;
        }
        return true;
    }

    private static Object orNull(List<JSONObject> all, Req req) {
        return all.isEmpty() ? "null" : Store.array(Backend.page(all, req));
    }

    /** The first n of the list ordered by the count, the highest first (ties keep the list's order). */
    private static List<JSONObject> top(List<JSONObject> list, ToIntFunction<JSONObject> count, int n) {
        List<JSONObject> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingInt(count).reversed());
        return sorted.subList(0, Math.min(n, sorted.size()));
    }

    /** Matching stars as the viewer sees them, the most liked first. */
    static List<JSONObject> stars(Store s, String kw, long me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject star : s.where("stars", x -> has(kw, x.getString("name")))) list.add(Shapes.star(s, star, me));
        list.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("fans")).reversed());
        return list;
    }

    /** Matching users (only V users when asked), newest first, as SearchUserInfo reads them. */
    static List<JSONObject> users(Store s, String kw, boolean vOnly, long me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : s.where("users", u -> has(kw, u.getString("nickName")) && (!vOnly || u.getBooleanValue("vuser")))) {
            long uid = u.getLongValue("uid");
            JSONObject o = Shapes.user(s, u, me);
            List<JSONObject> pics = visiblePictures(s, me).stream().filter(p -> p.getLongValue("uid") == uid)
                    .collect(Collectors.toList());
            o.put("id", uid);
            o.put("name", u.getString("nickName"));
            o.put("fans", o.get("fansCount"));
            o.put("picCount", pics.size());
            o.put("sex", u.getString("gender"));
            o.put("state", u.getBooleanValue("vuser") ? 1 : 0);
            o.put("levelName", u.getString("title") == null ? "" : u.getString("title"));
            o.put("pics", Shapes.pictures(s, pics.subList(0, Math.min(4, pics.size())), me));
            list.add(o);
        }
        return list;
    }

    /** Matching topics, newest first, as SearchTopicInfo reads them. */
    static List<JSONObject> topics(Store s, String kw) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : s.where("topics", t -> has(kw, t.getString("title"), t.getString("description"), t.get("tags")))) {
            long id = t.getLongValue("id");
            JSONObject o = t.clone();
            JSONObject u = s.find("users", t.getLongValue("uid"));
            o.put("headImg", t.getString("image"));
            o.put("content", t.getString("description"));
            o.put("userId", t.getLongValue("uid"));
            o.put("userName", u == null ? null : u.getString("nickName"));
            o.put("userHeadImg", u == null ? null : u.getString("bigAvatar"));
            o.put("collectNum", s.count("topicFavorites", f -> f.getLongValue("topicId") == id));
            o.put("postNum", s.count("posts", p -> p.getLongValue("topicId") == id));
            list.add(o);
        }
        return list;
    }

    private static boolean visible(JSONObject album, long me) {
        return !album.getBooleanValue("personal") || album.getLongValue("uid") == me;
    }

    /** The pictures the viewer may see (none from another user's personal album), newest first. */
    static List<JSONObject> visiblePictures(Store s, long me) {
        return s.where("pictures", p -> {
            JSONObject a = p.getLongValue("albumId") == 0 ? null : s.find("albums", p.getLongValue("albumId"));
            return a == null || visible(a, me);
        });
    }

    static List<JSONObject> pictures(Store s, String kw, long me) {
        List<JSONObject> found = visiblePictures(s, me).stream()
                .filter(p -> has(kw, p.getString("text"), p.get("tags"))).collect(Collectors.toList());
        return new ArrayList<>(Shapes.pictures(s, found, me).toJavaList(JSONObject.class));
    }

    /** Matching albums the viewer may see, newest first, with their owner as SearchAlbumUserInfo reads one. */
    static List<JSONObject> albums(Store s, String kw, long me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : s.where("albums", a -> visible(a, me)
                && has(kw, a.getString("title"), a.getString("description"), a.get("tags")))) {
            JSONObject o = Shapes.album(s, a, me);
            JSONObject user = o.getJSONObject("user");
            if (user != null) {
                user.put("id", user.get("uid"));
                user.put("name", user.get("nickName"));
            }
            list.add(o);
        }
        return list;
    }

    /**
     * Matching tags: those kept in the tags table and those used on visible pictures, albums and topics, the
     * newest kept ones first; each with its id (0 for a tag never kept), the pictures carrying it and its uses.
     */
    static List<JSONObject> tags(Store s, String kw, long me) {
        Map<String, Long> ids = new LinkedHashMap<>();
        for (JSONObject t : s.where("tags", t -> true)) ids.putIfAbsent(t.getString("tag"), t.getLongValue("id"));
        List<JSONObject> pics = visiblePictures(s, me);
        List<JSONObject> tagged = new ArrayList<>(pics);
        tagged.addAll(s.where("albums", a -> visible(a, me)));
        tagged.addAll(s.table("topics"));
        for (JSONObject o : tagged) {
            if (o.getJSONArray("tags") == null) continue;
            for (Object t : o.getJSONArray("tags")) ids.putIfAbsent(String.valueOf(t), 0L);
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : ids.entrySet()) {
            String tag = e.getKey();
            if (!has(kw, tag)) continue;
            int picCount = (int) pics.stream().filter(p -> carries(p, tag)).count();
            int uses = (int) tagged.stream().filter(o -> carries(o, tag)).count();
            list.add(Stars.row("id", e.getValue(), "tag", tag, "picCount", picCount, "uses", uses));
        }
        return list;
    }

    private static boolean carries(JSONObject o, String tag) {
        return o.getJSONArray("tags") != null && o.getJSONArray("tags").contains(tag);
    }
}
