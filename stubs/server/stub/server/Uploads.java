/*
 * Part of the backend stand-in (see Backend): publishing uploaded pictures as a post (a status): each image the
 * image host stored becomes a picture of the user, in the chosen album, with the post's text and tags; tags that
 * name a star link the pictures to that star.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
