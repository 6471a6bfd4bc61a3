/*
 * Part of the backend stand-in (see Backend): publishing uploaded pictures as a post (a status): each image the
 * image host stored becomes a picture of the user, in the chosen album, with the post's text and tags; tags that
 * name a star link the pictures to that star. A post needs at least one picture. The tag lists of the tag screen:
 * hot = every known tag (the seed's and those used in posts), most used first; used = the signed-in user's own post
 * tags, latest post first.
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

class Uploads {

    static void register(Backend b) {
        Store s = b.store;
        b.route("/statuses/post.json", req -> {
            JSONObject me = req.me();
            long uid = me.getLongValue("uid");
            long albumId = req.longParam("albumId", 0);
            if (albumId != 0 && s.need("albums", albumId, "图册不存在").getLongValue("uid") != uid) {
                throw new Backend.Fail(403, "403", "不能上传到别人的图册");
            }
            if (req.param("images[0].url") == null) throw new Backend.Fail(400, "400", "请选择要上传的图片");
            JSONArray tags = tags(req.param("tags"));
            JSONArray artistIds = new JSONArray();
            for (JSONObject star : s.table("stars")) {
                if (tags.contains(star.getString("name"))) artistIds.add(star.getLongValue("id"));
            }
            JSONObject status = s.insert("statuses", Stars.row("uid", uid, "text", req.param("text"),
                    "albumId", albumId, "tags", tags));
            for (int i = 0; req.param("images[" + i + "].url") != null; i++) {
                s.insert("pictures", Stars.row("uid", uid, "albumId", albumId, "statusId", status.getLongValue("id"),
                        "picUrl", req.param("images[" + i + "].url"),
                        "width", req.intParam("images[" + i + "].width", 0),
                        "height", req.intParam("images[" + i + "].height", 0),
                        "text", req.param("text"), "tags", tags, "artistIds", artistIds));
            }
            return Backend.success();
        });
        b.route("/tags/hot/list.json", req -> {
            Map<String, Integer> uses = new LinkedHashMap<>();
            for (JSONObject t : s.table("tags")) uses.put(t.getString("tag"), 0);
            for (JSONObject st : s.table("statuses")) {
                for (Object t : st.getJSONArray("tags")) uses.merge((String) t, 1, Integer::sum);
            }
            List<String> hot = new ArrayList<>(uses.keySet());
            hot.sort(Comparator.comparing((String t) -> -uses.get(t)));
            return hot;
        });
        b.route("/picture/tags/used.json", req -> {
            long uid = req.me().getLongValue("uid");
            Set<String> used = new LinkedHashSet<>();
            for (JSONObject st : s.where("statuses", x -> x.getLongValue("uid") == uid)) {
                for (Object t : st.getJSONArray("tags")) used.add((String) t);
            }
            List<String> all = new ArrayList<>(used);
            int from = Math.min(all.size(), req.intParam("offset", 0));
            JSONObject o = new JSONObject();
            o.put("tags", all.subList(from, Math.min(all.size(), from + req.intParam("size", 10))));
            return o;
        });
    }

    /** The app sends tags joined as "a, b" (or ""). */
    static JSONArray tags(String joined) {
        JSONArray tags = new JSONArray();
        if (joined == null) return tags;
        for (String t : joined.split(",")) {
            if (!t.trim().isEmpty()) tags.add(t.trim());
        }
        return tags;
    }
}
