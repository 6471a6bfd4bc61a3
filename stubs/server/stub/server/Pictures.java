/*
 * Part of the backend stand-in (see Backend): pictures and albums: viewing, liking, commenting, collecting,
 * reporting, rewarding, moving and deleting pictures; creating, showing, editing, listing and deleting albums; the
 * picture lists (album, status, tag, liked, collected, a user's) and a user's talk timeline.
 * Tables of this area besides the shared ones (Store): commentLikes uid, cid; complaints uid, pid;
 * awards uid, pid, toUid, n; albumPics albumId, pid, uid (someone else's picture added to my album);
 * albumViews uid, albumId.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

class Pictures {

    static void register(Backend b) {
        Store s = b.store;
        // answers the album as stored; the app checks that the title came back
        b.route("/picture/album/create.json", req -> {
            long uid = req.me().getLongValue("uid");
            JSONObject album = s.insert("albums", Stars.row("uid", uid, "title", req.need("title"),
                    "description", req.param("description"), "personal", req.boolParam("isPersonal"),
                    "tags", Uploads.tags(req.param("tags"))));
            return Shapes.album(s, album, uid);
        });

        // one picture as the detail page reads it; a deleted one answers error_code 30126
        b.route("/picture/show.json", req -> {
            JSONObject p = s.find("pictures", req.longParam("pid", 0));
            if (p == null) throw new Backend.Fail(404, "30126", "该图片已被删除");
            long viewer = req.myId(), pid = p.getLongValue("id");
            JSONObject o = Shapes.picture(s, p, viewer);
            JSONArray likers = new JSONArray();
            for (JSONObject like : s.where("picLikes", x -> x.getLongValue("pid") == pid)) {
                JSONObject u = s.find("users", like.getLongValue("uid"));
                if (u != null) likers.add(Stars.row("uid", u.getLongValue("uid"), "bigAvatar", u.getString("bigAvatar"),
                        "nickName", u.getString("nickName")));
            }
            o.put("commendUsers", likers);
            JSONObject album = s.find("albums", p.getLongValue("albumId"));
            if (album != null) {
                JSONObject a = album(s, album, viewer);
                o.put("album", Stars.row("id", a.get("id"), "title", a.get("title"), "cover", a.get("cover")));
            }
            JSONArray tags = new JSONArray();
            for (Object t : list(p, "tags")) {
                JSONObject star = s.first("stars", x -> t.equals(x.getString("name")));
                tags.add(star == null ? Stars.row("tag", t, "type", "tag", "objId", 0)
                        : Stars.row("tag", t, "type", "artist", "objId", star.getLongValue("id"), "headImg", star.getString("headImg")));
            }
            o.put("tagsNew", tags);
            return o;
        });

        b.route("/picture/comments/show.json", req -> {
            long pid = req.longParam("pid", 0), viewer = req.myId();
            JSONArray list = new JSONArray();
            for (JSONObject c : Backend.page(s.where("comments", x -> x.getLongValue("pid") == pid), req)) {
                long cid = c.getLongValue("id");
                JSONObject o = c.clone();
                o.put("user", Shapes.user(s, c.getLongValue("uid"), viewer));
                o.put("commendCount", s.count("commentLikes", x -> x.getLongValue("cid") == cid));
                o.put("zaned", s.first("commentLikes", x -> x.getLongValue("cid") == cid && x.getLongValue("uid") == viewer) != null);
                JSONObject replied = s.find("comments", c.getLongValue("replyTo"));
                if (replied != null) {
                    o.put("originalComment", Stars.row("id", replied.getLongValue("id"), "text", replied.getString("text"),
                            "user", Shapes.user(s, replied.getLongValue("uid"), viewer)));
                }
                list.add(o);
            }
            return Stars.row("comments", list);
        });

        b.route("/picture/commend.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONObject p = picture(s, req.need("pid"));
            long pid = p.getLongValue("id");
            if (s.link("picLikes", me, "pid", pid)) {
                s.notify(p.getLongValue("uid"), me, "picCommend", Stars.row("id", pid, "pid", pid));
            }
            return Backend.success();
        });
        b.route("/picture/commend/cancel.json", req -> {
            long me = req.me().getLongValue("uid"), pid = Long.parseLong(req.need("pid"));
            s.unlink("picLikes", me, "pid", pid);
            return Backend.success();
        });

        // cid: the comment replied to, or 0
        b.route("/picture/comments/post.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONObject p = picture(s, req.need("pid"));
            String text = req.param("text");
            if ((text == null || text.trim().isEmpty()) && req.param("audioUrl") == null) {
                throw new Backend.Fail(400, "400", "评论内容不能为空");
            }
            long replyTo = req.longParam("cid", 0);
            if (replyTo != 0) s.need("comments", replyTo, "评论不存在");
            long pid = p.getLongValue("id");
            JSONObject c = s.insert("comments", Stars.row("pid", pid, "uid", me, "text", text, "replyTo", replyTo,
                    "audioUrl", req.param("audioUrl"), "audioDuration", req.intParam("audioDuration", 0)));
            s.notify(p.getLongValue("uid"), me, "picComment", Stars.row("id", pid, "pid", pid, "cid", c.getLongValue("id")));
            return c;
        });
        b.route("/picture/comments/commend.json", req -> {
            long me = req.me().getLongValue("uid");
            long cid = s.need("comments", Long.parseLong(req.need("cid")), "评论不存在").getLongValue("id");
            s.link("commentLikes", me, "cid", cid);
            return Backend.success();
        });
        b.route("/picture/comments/commend/cancel.json", req -> {
            long me = req.me().getLongValue("uid"), cid = Long.parseLong(req.need("cid"));
            s.unlink("commentLikes", me, "cid", cid);
            return Backend.success();
        });
        // the comment's author, or the picture's owner
        b.route("/picture/comments/delete.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONObject c = s.need("comments", Long.parseLong(req.need("cid")), "评论不存在");
            JSONObject p = s.find("pictures", c.getLongValue("pid"));
            if (c.getLongValue("uid") != me && (p == null || p.getLongValue("uid") != me)) {
                throw new Backend.Fail(403, "403", "只能删除自己的评论");
            }
            deleteComments(s, x -> x == c);
            return Backend.success();
        });

        b.route("/picture/favorites/add.json", req -> {
            long me = req.me().getLongValue("uid");
            long pid = picture(s, req.need("pid")).getLongValue("id");
            s.link("favorites", me, "pid", pid);
            return Backend.success();
        });
        b.route("/picture/favorites/delete.json", req -> {
            long me = req.me().getLongValue("uid"), pid = Long.parseLong(req.need("pid"));
            s.unlink("favorites", me, "pid", pid);
            return Backend.success();
        });

        // the pictures asked for (pid repeated), in sizes for the full-size viewer
        b.route("/picture/images.json", req -> {
            JSONArray list = new JSONArray();
            for (String pid : req.params("pid")) {
                JSONObject p = s.find("pictures", Long.parseLong(pid));
                if (p != null) list.add(Shapes.picture(s, p, req.myId()));
            }
            return list;
        });

        b.route("/picture/complaint.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONObject p = picture(s, req.need("pid"));
            long pid = p.getLongValue("id");
            if (p.getLongValue("uid") == me) throw new Backend.Fail(400, "400", "不能举报自己的图片");
            if (s.first("complaints", x -> x.getLongValue("uid") == me && x.getLongValue("pid") == pid) != null) {
                throw new Backend.Fail(400, "400", "你已经举报过这张图片了");
            }
            s.insert("complaints", Stars.row("uid", me, "pid", pid));
            return Backend.success();
        });

        // n points move from the giver's balance to the picture owner's
        b.route("/picture/award.json", req -> {
            JSONObject me = req.me();
            long uid = me.getLongValue("uid");
            JSONObject p = picture(s, req.need("pid"));
            int n = Integer.parseInt(req.need("n"));
            if (p.getLongValue("uid") == uid) throw new Backend.Fail(400, "400", "不能打赏自己的图片");
            if (n <= 0 || n > 3000) throw new Backend.Fail(400, "400", "打赏的积分须在1到3000之间");
            if (me.getIntValue("credits") < n) throw new Backend.Fail(400, "400", "积分不足，无法打赏");
            JSONObject owner = s.need("users", p.getLongValue("uid"), "用户不存在");
            me.put("credits", me.getIntValue("credits") - n);
            owner.put("credits", owner.getIntValue("credits") + n);
            long pid = p.getLongValue("id");
            s.insert("awards", Stars.row("uid", uid, "pid", pid, "toUid", owner.getLongValue("uid"), "n", n));
            s.notify(owner.getLongValue("uid"), uid, "award", Stars.row("id", pid, "pid", pid, "n", n, "g", n));
            return Backend.success();
        });

        // pid or pids: my pictures are deleted; someone else's that I added to my album (albumId) leave that album
        b.route("/picture/delete.json", req -> {
            long me = req.me().getLongValue("uid"), albumId = req.longParam("albumId", 0);
            for (String id : ids(req, "pid", "pids")) {
                JSONObject p = picture(s, id);
                long pid = p.getLongValue("id");
                if (p.getLongValue("uid") == me) {
                    deletePicture(s, pid);
                } else if (!s.delete("albumPics", x -> x.getLongValue("pid") == pid && x.getLongValue("uid") == me
                        && x.getLongValue("albumId") == albumId)) {
                    throw new Backend.Fail(403, "403", "只能删除自己的图片");
                }
            }
            return ok("删除成功");
        });

        // my pictures in albumId go to targetAlbumId, and so do the others' pictures I added there
        b.route("/picture/move.json", req -> {
            long me = req.me().getLongValue("uid"), from = req.longParam("albumId", 0);
            long to = ownAlbum(s, req.need("targetAlbumId"), me).getLongValue("id");
            for (String id : ids(req, "pid", "pids")) {
                JSONObject p = picture(s, id);
                long pid = p.getLongValue("id");
                JSONObject link = s.first("albumPics", x -> x.getLongValue("pid") == pid && x.getLongValue("uid") == me
                        && x.getLongValue("albumId") == from);
                if (p.getLongValue("uid") == me) {
                    p.put("albumId", to);
                } else if (link != null) {
                    link.put("albumId", to);
                } else {
                    throw new Backend.Fail(403, "403", "只能移动自己的图片");
                }
            }
            return ok("移动成功");
        });
        // someone's picture into my album
        b.route("/picture/add.json", req -> {
            long me = req.me().getLongValue("uid");
            long albumId = ownAlbum(s, req.need("albumId"), me).getLongValue("id");
            long pid = picture(s, req.need("pid")).getLongValue("id");
            if (albumPictures(s, albumId).stream().anyMatch(x -> x.getLongValue("id") == pid)) {
                throw new Backend.Fail(400, "400", "图片已在这个图册里了");
            }
            s.insert("albumPics", Stars.row("albumId", albumId, "pid", pid, "uid", me));
            return ok("添加成功");
        });

        // a missing album, or someone else's private one, answers the literal null
        b.route("/picture/album/show.json", req -> {
            long viewer = req.myId();
            JSONObject a = s.find("albums", req.longParam("albumId", 0));
            if (a == null || !visible(a, viewer)) return "null";
            long id = a.getLongValue("id");
            if (viewer != 0 && viewer != a.getLongValue("uid")) s.link("albumViews", viewer, "albumId", id);
            return album(s, a, viewer);
        });
        b.route("/picture/album/update.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONObject a = ownAlbum(s, req.need("albumId"), me);
            a.put("title", req.need("title"));
            a.put("description", req.param("description"));
            if (req.param("cover") != null && !req.param("cover").isEmpty()) a.put("cover", req.param("cover"));
            a.put("personal", req.boolParam("isPersonal"));
            a.put("tags", new JSONArray(new ArrayList<Object>(req.params("tags"))));
            return ok("图册已保存");
        });
        // delPics: its pictures go too; otherwise they stay without an album
        b.route("/picture/album/delete.json", req -> {
            long me = req.me().getLongValue("uid");
            long id = ownAlbum(s, req.need("albumId"), me).getLongValue("id");
            for (JSONObject p : s.where("pictures", x -> x.getLongValue("albumId") == id)) {
                if (req.boolParam("delPics")) deletePicture(s, p.getLongValue("id"));
                else p.put("albumId", 0);
            }
            s.delete("albumPics", x -> x.getLongValue("albumId") == id);
            s.delete("albumViews", x -> x.getLongValue("albumId") == id);
            s.delete("albums", x -> x.getLongValue("id") == id);
            return ok("图册已删除");
        });
        // a user's albums; private ones only for their owner
        b.route("/picture/album/list.json", req -> {
            long viewer = req.myId(), uid = req.longParam("userId", viewer);
            List<JSONObject> all = s.where("albums", a -> a.getLongValue("uid") == uid && visible(a, viewer));
            JSONArray albums = new JSONArray();
            for (JSONObject a : Backend.page(all, req)) albums.add(album(s, a, viewer));
            return Stars.row("totalCount", all.size(), "albums", albums);
        });

        b.route("/picture/list/album.json", req -> {
            JSONObject a = s.find("albums", req.longParam("albumId", 0));
            if (a == null || !visible(a, req.myId())) return new JSONArray();
            return Shapes.pictures(s, Backend.page(albumPictures(s, a.getLongValue("id")), req), req.myId());
        });
        // the pictures of one upload post (status)
        b.route("/picture/list/status.json", req -> {
            long sid = req.longParam("sid", 0);
            return Shapes.pictures(s, Backend.page(s.where("pictures", p -> p.getLongValue("statusId") == sid), req), req.myId());
        });
        b.route("/operate/album/detail.json", req -> {
            JSONObject a = s.find("albums", req.longParam("albumId", 0));
            if (a == null || !visible(a, req.myId())) throw new Backend.Fail(404, "404", "图册不存在");
            JSONObject o = album(s, a, req.myId());
            o.put("pics", Shapes.pictures(s, Backend.page(albumPictures(s, a.getLongValue("id")), req), req.myId()));
            return o;
        });
        b.route("/picture/list/tag.json", req -> {
            String tag = req.need("tag");
            return Shapes.pictures(s, Backend.page(s.where("pictures", p -> list(p, "tags").contains(tag)), req), req.myId());
        });
        // the pictures a user liked / collected, the latest first
        b.route("/picture/list/commend.json", req -> Shapes.pictures(s, Backend.page(marked(s, "picLikes", req), req), req.myId()));
        b.route("/picture/list/favorite.json", req -> Shapes.pictures(s, Backend.page(marked(s, "favorites", req), req), req.myId()));
        b.route("/picture/list/user.json", req -> {
            long uid = req.longParam("uid", req.myId());
            return Shapes.pictures(s, Backend.page(s.where("pictures", p -> p.getLongValue("uid") == uid), req), req.myId());
        });

        // a user's talks: upload posts (one picture: "pic", more: "status"), topics and posts, the latest first
        b.route("/topic/timeline.json", req -> {
            long uid = req.longParam("uid", req.myId()), viewer = req.myId();
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject st : s.where("statuses", x -> x.getLongValue("uid") == uid)) {
                long sid = st.getLongValue("id");
                List<JSONObject> pics = s.where("pictures", p -> p.getLongValue("statusId") == sid);
                if (pics.size() == 1) {
                    all.add(Stars.row("id", sid, "type", "pic", "data", Shapes.picture(s, pics.get(0), viewer)));
                } else if (pics.size() > 1) {
                    JSONObject data = talk(s, st, viewer);
                    data.put("images", Shapes.pictures(s, pics, viewer));
                    data.put("picCount", pics.size());
                    all.add(Stars.row("id", sid, "type", "status", "data", data));
                }
            }
            for (JSONObject t : s.where("topics", x -> x.getLongValue("uid") == uid)) {
                all.add(Stars.row("id", t.getLongValue("id"), "type", "topic", "data", talk(s, t, viewer)));
            }
            for (JSONObject post : s.where("posts", x -> x.getLongValue("uid") == uid)) {
                JSONObject data = talk(s, post, viewer);
                JSONArray images = new JSONArray();
                for (Object i : list(post, "images")) {
                    JSONObject img = (JSONObject) i;
                    images.add(Stars.row("picUrl", img.getString("url"), "url", img.getString("url"),
                            "width", img.getIntValue("width"), "height", img.getIntValue("height")));
                }
                data.put("images", images);
                if (!images.isEmpty()) data.put("picUrl", images.getJSONObject(0).getString("picUrl"));
                JSONObject topic = s.find("topics", post.getLongValue("topicId"));
                if (topic != null) data.put("topic", Stars.row("id", topic.getLongValue("id"), "title", topic.getString("title")));
                all.add(Stars.row("id", post.getLongValue("id"), "type", "post", "data", data));
            }
            all.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("id")).reversed());
            return Store.array(Backend.page(all, req));
        });
    }

    static JSONObject ok(String message) {
        JSONObject o = Backend.success();
        o.put("message", message);
        return o;
    }

    static JSONArray list(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static JSONObject picture(Store s, String pid) {
        return s.need("pictures", Long.parseLong(pid), "图片不存在");
    }

    /** The album, if the user owns it; anyone else is refused. */
    static JSONObject ownAlbum(Store s, String albumId, long me) {
        JSONObject a = s.need("albums", Long.parseLong(albumId), "图册不存在");
        if (a.getLongValue("uid") != me) throw new Backend.Fail(403, "403", "这不是你的图册");
        return a;
    }

    static boolean visible(JSONObject album, long viewer) {
        return !album.getBooleanValue("personal") || album.getLongValue("uid") == viewer;
    }

    /** The ids of a request that sends one (single) or a set (repeated). */
    static List<String> ids(Req req, String single, String set) {
        List<String> ids = new ArrayList<>(req.params(set));
        if (req.param(single) != null) ids.add(req.param(single));
        if (ids.isEmpty()) throw new Backend.Fail(400, "400", "缺少参数 " + single);
        return ids;
    }

    /** An album's pictures: its owner's, and the others' the owner added; the newest first. */
    static List<JSONObject> albumPictures(Store s, long albumId) {
        List<Long> added = s.where("albumPics", x -> x.getLongValue("albumId") == albumId).stream()
                .map(x -> x.getLongValue("pid")).collect(Collectors.toList());
        return s.where("pictures", p -> p.getLongValue("albumId") == albumId || added.contains(p.getLongValue("id")));
    }

    /** An album as the app's AlbumItem reads it: pics are the latest picture URLs. */
    static JSONObject album(Store s, JSONObject a, long viewer) {
        JSONObject o = Shapes.album(s, a, viewer);
        long id = a.getLongValue("id");
        List<JSONObject> pics = albumPictures(s, id);
        JSONArray urls = new JSONArray();
        for (JSONObject p : pics.subList(0, Math.min(4, pics.size()))) urls.add(Shapes.sized(p.getString("picUrl"), "320x0"));
        o.put("pics", urls);
        o.put("viewCount", s.count("albumViews", x -> x.getLongValue("albumId") == id));
        return o;
    }

    /** The pictures a user (uid) marked in a table of uid + pid rows, the latest mark first. */
    static List<JSONObject> marked(Store s, String table, Req req) {
        long uid = req.longParam("uid", req.myId());
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : s.where(table, x -> x.getLongValue("uid") == uid)) {
            JSONObject p = s.find("pictures", m.getLongValue("pid"));
            if (p != null) list.add(p);
        }
        return list;
    }

    /** A status, topic or post as a timeline entry's data. */
    static JSONObject talk(Store s, JSONObject row, long viewer) {
        JSONObject o = row.clone();
        o.put("created", row.getLongValue("createdAt"));
        o.put("user", Shapes.user(s, row.getLongValue("uid"), viewer));
        return o;
    }

    static void deleteComments(Store s, java.util.function.Predicate<JSONObject> which) {
        List<Long> ids = s.where("comments", which).stream().map(c -> c.getLongValue("id")).collect(Collectors.toList());
        s.delete("commentLikes", x -> ids.contains(x.getLongValue("cid")));
        s.delete("comments", x -> ids.contains(x.getLongValue("id")));
    }

    static void deletePicture(Store s, long pid) {
        s.delete("picLikes", x -> x.getLongValue("pid") == pid);
        s.delete("favorites", x -> x.getLongValue("pid") == pid);
        s.delete("albumPics", x -> x.getLongValue("pid") == pid);
        deleteComments(s, x -> x.getLongValue("pid") == pid);
        s.delete("pictures", x -> x.getLongValue("id") == pid);
    }
}
