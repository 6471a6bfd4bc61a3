/*
 * Part of the backend stand-in (see Backend): how stored records look to the app, shared by every area: a user as
 * lists show one, a star, a picture (the fields of the app's SquareListEntity / TimeBaseEntity), an album (AlbumItem).
 * Counts are counted from the stored likes, comments, follows and pictures, never kept apart.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class Shapes {

    /** A user in a list, as seen by the viewer (0 = nobody signed in). */
    public static JSONObject user(Store s, JSONObject u, long viewer) {
        JSONObject o = Store.publicUser(u);
        long uid = u.getLongValue("uid");
        o.put("userId", uid);
        o.put("userName", u.getString("nickName"));
        o.put("headImg", u.getString("bigAvatar"));
        boolean follows = viewer != 0 && s.first("follows", f -> f.getLongValue("uid") == viewer
                && f.getLongValue("followId") == uid) != null;
        o.put("follow", follows);
        o.put("hasFollowed", follows);
        o.put("fansCount", s.count("follows", f -> f.getLongValue("followId") == uid));
        o.put("friendsCount", s.count("follows", f -> f.getLongValue("uid") == uid));
        return o;
    }

    public static JSONObject user(Store s, long uid, long viewer) {
        JSONObject u = s.find("users", uid);
        return u == null ? null : user(s, u, viewer);
    }

    /** A star, with its fans counted and the viewer's like / hate. */
    public static JSONObject star(Store s, JSONObject star, long viewer) {
        JSONObject o = star.clone();
        long id = star.getLongValue("id");
        o.put("artistId", id);
        o.put("artistName", star.getString("name"));
        o.put("subNum", s.count("subs", x -> x.getLongValue("artistId") == id));
        o.put("fans", o.get("subNum"));
        o.put("picNum", s.count("pictures", p -> p.getJSONArray("artistIds") != null
                && p.getJSONArray("artistIds").contains(id)));
        o.put("picCount", o.get("picNum"));
        boolean liked = Stars.likes(s, viewer, id);
        o.put("subStatus", liked);
        o.put("like", liked);
        o.put("black", s.first("hates", x -> x.getLongValue("uid") == viewer && x.getLongValue("artistId") == id) != null);
        return o;
    }

    /** The copy of an uploaded image in another size: the image host names them _0x0, _320x0, _640x0. */
    public static String sized(String url, String size) {
        return url == null ? null : url.replace("_0x0.", "_" + size + ".");
    }

    /** A picture as the lists and the detail page read it. */
    public static JSONObject picture(Store s, JSONObject p, long viewer) {
        JSONObject o = p.clone();
        long id = p.getLongValue("id");
        String url = p.getString("picUrl");
        o.put("url", url);
        o.put("thumbnailPic", sized(url, "320x0"));
        o.put("middlePic", sized(url, "640x0"));
        o.put("desc", p.getString("text"));
        o.put("sid", p.getLongValue("statusId"));
        o.put("created", p.getLongValue("createdAt"));
        int likes = s.count("picLikes", x -> x.getLongValue("pid") == id);
        int comments = s.count("comments", x -> x.getLongValue("pid") == id);
        o.put("commendCount", likes);
        o.put("likes", likes);
        o.put("commentCount", comments);
        o.put("comments", comments);
        o.put("commended", s.first("picLikes", x -> x.getLongValue("pid") == id && x.getLongValue("uid") == viewer) != null);
        o.put("favorited", s.first("favorites", x -> x.getLongValue("pid") == id && x.getLongValue("uid") == viewer) != null);
        o.put("user", user(s, p.getLongValue("uid"), viewer));
        return o;
    }

    public static JSONArray pictures(Store s, List<JSONObject> list, long viewer) {
        JSONArray a = new JSONArray();
        for (JSONObject p : list) a.add(picture(s, p, viewer));
        return a;
    }

    /**
     * An album with its pictures (its owner's and those added to it) counted; the cover is the chosen one or the
     * newest picture.
     */
    public static JSONObject album(Store s, JSONObject a, long viewer) {
        JSONObject o = a.clone();
        long id = a.getLongValue("id");
        List<JSONObject> pics = Pictures.albumPictures(s, id);
        JSONObject cover = pics.isEmpty() ? null : pics.get(0);
        if (o.getString("cover") == null && cover != null) o.put("cover", Shapes.sized(cover.getString("picUrl"), "320x0"));
        o.put("thumbnailPic", o.getString("cover"));
        if (cover != null) {
            o.put("picId", cover.getLongValue("id"));
            o.put("width", cover.getIntValue("width"));
            o.put("height", cover.getIntValue("height"));
        }
        o.put("text", a.getString("description"));
        o.put("picCount", pics.size());
        o.put("picNum", pics.size());
        o.put("imgCount", pics.size());
        int likes = 0, comments = 0;
        for (JSONObject p : pics) {
            long pid = p.getLongValue("id");
            likes += s.count("picLikes", x -> x.getLongValue("pid") == pid);
            comments += s.count("comments", x -> x.getLongValue("pid") == pid);
        }
        o.put("commendCount", likes);
        o.put("commentCount", comments);
        o.put("pics", pictures(s, pics.subList(0, Math.min(3, pics.size())), viewer));
        o.put("user", user(s, a.getLongValue("uid"), viewer));
        return o;
    }
}
