/*
 * Part of the backend stand-in (see Backend): Topics, posts, their comments and likes, editorial pages and hot events.
 * Topics and posts use the shared tables (Store's header); this area also keeps topicViews (uid, topicId),
 * topicReports / postReports (uid, topicId / postId), opComments (id, pageId, uid, content), opCommentLikes (uid, cid)
 * and pkVotes (uid, pageId, side). The editorial pages come from seed-topics.json; a page names what it shows:
 * albumIds / albumId, starIds (its stars, and the pictures linked to them), topicIds, uid (a V user).
 * Seeded topic backgrounds and page covers are pictures drawn here, served at /img/seed-<id>_<size>.jpg; they are
 * stored as paths and answered with the request's base.
 * Only a topic's owner may update it, set its background, delete it, or pin or delete its posts. On a hot event a user
 * votes one side once, and must have voted before commenting or liking a comment.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

class Topics {
    static final String OWNER_ONLY = "只有话题发起人可以这样做";

    static void register(Backend b) {
        Store s = b.store;
        s.load("seed-topics.json");
        for (JSONObject o : s.table("topics")) seedImage(b, o.getString("image"));
        for (JSONObject o : s.table("pages")) seedImage(b, o.getString("cover"));

        // ---- topics
        b.route("/topic/show.json", req -> {
            JSONObject t = s.need("topics", req.longParam("id", 0), "话题不存在");
            s.insert("topicViews", Stars.row("uid", req.myId(), "topicId", t.getLongValue("id")));
            JSONObject o = topic(s, t, req);
            JSONArray fans = new JSONArray();
            for (JSONObject f : s.where("topicFavorites", x -> x.getLongValue("topicId") == t.getLongValue("id"))) {
                fans.add(Shapes.user(s, f.getLongValue("uid"), req.myId()));
            }
            o.put("favoriteUsers", fans);
            return o;
        });
        b.route("/topic/create.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONArray tags = tags(req);
            String title = req.param("title"), desc = req.param("description");
            check(req.param("image") != null && !req.param("image").isEmpty(), "请设置话题背景");
            check(!tags.isEmpty(), "请添加标签");
            check(title != null && !title.trim().isEmpty(), "请填写标题");
            check(desc != null && !desc.trim().isEmpty(), "请填写描述");
            JSONObject t = s.insert("topics", Stars.row("uid", me, "title", title.trim(), "description", desc.trim(),
                    "tags", tags, "image", req.param("image")));
            return topic(s, t, req);
        });
        b.route("/topic/update.json", req -> {
            JSONObject t = owned(s, req, req.longParam("id", 0));
            t.put("description", req.param("description"));
            t.put("tags", tags(req));
            return Backend.success();
        });
        b.route("/topic/bg/set.json", req -> {
            JSONObject t = owned(s, req, req.longParam("id", 0));
            t.put("image", req.need("image"));
            t.put("bgImage", req.need("image"));
            return Backend.success();
        });
        b.route("/topic/delete.json", req -> {
            long id = owned(s, req, req.longParam("id", 0)).getLongValue("id");
            for (JSONObject p : s.where("posts", x -> x.getLongValue("topicId") == id)) deletePost(s, p.getLongValue("id"));
            s.delete("topicFavorites", x -> x.getLongValue("topicId") == id);
            s.delete("topics", x -> x.getLongValue("id") == id);
            return Backend.success();
        });
        b.route("/topic/complaint.json", req -> report(s, req, "topicReports", "topicId",
                s.need("topics", req.longParam("topicId", 0), "话题不存在")));
        b.route("/topic/favorites/add.json", req -> {
            long me = req.me().getLongValue("uid");
            long id = s.need("topics", req.longParam("topicId", 0), "话题不存在").getLongValue("id");
            s.link("topicFavorites", me, "topicId", id);
            return Backend.success();
        });
        b.route("/topic/favorites/delete.json", req -> {
            long me = req.me().getLongValue("uid");
            long id = req.longParam("topicId", 0);
            s.unlink("topicFavorites", me, "topicId", id);
            return Backend.success();
        });
        // the topics I collected, the latest collected first
        b.route("/topic/favorites/list.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONArray list = new JSONArray();
            for (JSONObject f : Backend.page(s.where("topicFavorites", x -> x.getLongValue("uid") == me), req)) {
                JSONObject t = s.find("topics", f.getLongValue("topicId"));
                if (t != null) list.add(topic(s, t, req));
            }
            return list;
        });
        b.route("/topic/my.json", req -> {
            long me = req.me().getLongValue("uid");
            return topics(s, Backend.page(s.where("topics", x -> x.getLongValue("uid") == me), req), req);
        });
        b.route("/topic/my/count.json", req -> {
            long me = req.me().getLongValue("uid");
            return Stars.row("count", s.count("topics", x -> x.getLongValue("uid") == me));
        });
        b.route("/operate/topic/list.json", req -> topics(s, Backend.page(s.where("topics", x -> true), req), req));

        // ---- posts
        b.route("/topic/posts/list.json", req -> {
            long topicId = req.longParam("topicId", 0);
            long maxId = req.longParam("maxId", 0);
            // pinned posts lead the first page; later pages go on below the last post shown
            List<JSONObject> all = s.where("posts", x -> x.getLongValue("topicId") == topicId
                    && (maxId == 0 || !x.getBooleanValue("top")));
            all.sort(Comparator.comparingLong((JSONObject x) -> x.getBooleanValue("top") ? x.getLongValue("topAt") : 0).reversed());
            JSONArray list = new JSONArray();
            for (JSONObject p : Backend.page(all, req)) list.add(post(s, p, req.myId()));
            return list;
        });
        b.route("/topic/posts/create.json", req -> {
            long me = req.me().getLongValue("uid");
            long topicId = s.need("topics", req.longParam("topicId", 0), "话题不存在").getLongValue("id");
            String desc = req.param("description");
            check(desc != null && !desc.trim().isEmpty(), "还没填写回复内容！");
            JSONArray images = new JSONArray();
            for (int i = 0; req.param("images[" + i + "].url") != null; i++) {
                images.add(Stars.row("url", req.param("images[" + i + "].url"),
                        "width", req.intParam("images[" + i + "].width", 0),
                        "height", req.intParam("images[" + i + "].height", 0)));
            }
            check(!images.isEmpty(), "至少要包含一张图片哦!");
            check(images.size() <= 9, "最多只能发9张图片");
            JSONObject p = s.insert("posts", Stars.row("topicId", topicId, "uid", me, "description", desc.trim(),
                    "images", images, "top", false));
            return post(s, p, me);
        });
        b.route("/topic/posts/show.json", req -> post(s, s.need("posts", req.longParam("id", 0), "帖子不存在"), req.myId()));
        b.route("/topic/posts/commend.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONObject p = s.need("posts", req.longParam("postId", 0), "帖子不存在");
            long id = p.getLongValue("id");
            if (s.link("postLikes", me, "postId", id)) {
                s.notify(p.getLongValue("uid"), me, "postCommend", Stars.row("postId", id, "topicId", p.getLongValue("topicId")));
            }
            return Backend.success();
        });
        b.route("/topic/posts/commend/cancel.json", req -> {
            long me = req.me().getLongValue("uid");
            long id = req.longParam("postId", 0);
            s.unlink("postLikes", me, "postId", id);
            return Backend.success();
        });
        b.route("/topic/posts/top.json", req -> {
            JSONObject p = s.need("posts", req.longParam("postId", 0), "帖子不存在");
            owned(s, req, p.getLongValue("topicId"));
            p.put("top", true);
            p.put("topAt", System.nanoTime());
            return Backend.success();
        });
        b.route("/topic/posts/delete.json", req -> {
            JSONObject p = s.need("posts", req.longParam("postId", 0), "帖子不存在");
            owned(s, req, p.getLongValue("topicId"));
            deletePost(s, p.getLongValue("id"));
            return Backend.success();
        });
        b.route("/topic/posts/complaint.json", req -> report(s, req, "postReports", "postId",
                s.need("posts", req.longParam("postId", 0), "帖子不存在")));

        // ---- comments on posts
        b.route("/topic/posts/comments/list.json", req -> {
            long postId = req.longParam("postId", 0);
            JSONArray list = new JSONArray();
            for (JSONObject c : Backend.page(s.where("postComments", x -> x.getLongValue("postId") == postId), req)) {
                list.add(postComment(s, c, req.myId()));
            }
            return list;
        });
        b.route("/topic/posts/comments/post.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONObject p = s.need("posts", req.longParam("postId", 0), "帖子不存在");
            String text = req.param("text");
            check(text != null && !text.isEmpty(), "输入内容不能为空！");
            long replyTo = req.longParam("commentId", 0);
            if (replyTo != 0) s.need("postComments", replyTo, "评论不存在");
            JSONObject c = s.insert("postComments", Stars.row("postId", p.getLongValue("id"), "uid", me, "text", text,
                    "replyTo", replyTo));
            s.notify(p.getLongValue("uid"), me, "postComment", Stars.row("postId", p.getLongValue("id"),
                    "topicId", p.getLongValue("topicId"), "cid", c.getLongValue("id")));
            return postComment(s, c, me);
        });
        b.route("/topic/posts/comments/commend.json", req -> {
            long me = req.me().getLongValue("uid");
            long cid = s.need("postComments", req.longParam("cid", 0), "评论不存在").getLongValue("id");
            s.link("postCommentLikes", me, "cid", cid);
            return Backend.success();
        });
        b.route("/topic/posts/comments/commend/cancel.json", req -> {
            long me = req.me().getLongValue("uid");
            long cid = req.longParam("cid", 0);
            s.unlink("postCommentLikes", me, "cid", cid);
            return Backend.success();
        });

        // ---- editorial pages
        b.route("/operate/rec/list.json", req -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : Backend.page(s.where("pages", x -> true), req)) {
                JSONObject o = basic(p, req);
                o.put("bigConver", o.getString("bigCover"));
                list.add(o);
            }
            return list;
        });
        b.route("/operate/show/series.json", req -> {
            JSONObject p = page(s, req, "series");
            JSONArray albums = albums(s, p.getJSONArray("albumIds"), req.myId());
            return Stars.row("basic", basic(p, req), "albumCount", albums.size(), "albums", albums);
        });
        b.route("/operate/show/sole.json", req -> {
            JSONObject p = page(s, req, "sole");
            JSONObject album = Shapes.album(s, s.need("albums", p.getLongValue("albumId"), "图册不存在"), req.myId());
            return Stars.row("basic", basic(p, req), "albumCount", 1, "album", album);
        });
        b.route("/operate/show/artist.json", req -> starPage(s, page(s, req, "artist"), req));
        b.route("/operate/show/hotevent.json", req -> starPage(s, page(s, req, "hotevent"), req));
        b.route("/operate/show/vuser.json", req -> {
            JSONObject p = page(s, req, "vuser");
            long uid = p.getLongValue("uid");
            JSONObject user = Shapes.user(s, uid, req.myId());
            user.put("medals", new JSONArray());
            JSONArray albums = new JSONArray();
            for (JSONObject a : s.where("albums", x -> x.getLongValue("uid") == uid && !x.getBooleanValue("personal"))) {
                albums.add(Shapes.album(s, a, req.myId()));
            }
            return Stars.row("basic", basic(p, req), "user", user, "albums", albums, "albumCount", albums.size(),
                    "artists", new JSONArray(), "pictures", Shapes.pictures(s, pagePictures(s, p), req.myId()));
        });
        b.route("/operate/show/pic.json", req -> Shapes.pictures(s,
                Backend.page(pagePictures(s, s.need("pages", req.longParam("id", 0), "内容不存在")), req), req.myId()));
        b.route("/operate/show/hottopicset.json", req -> {
            JSONObject p = page(s, req, "hottopicset");
            JSONArray all = topicSets(s, p, req);
            return Stars.row("basic", basic(p, req), "albumCount", p.getJSONArray("topicIds").size(), "topics", all);
        });
        b.route("/operate/show/topic.json", req -> topicSets(s, page(s, req, "hottopicset"), req));

        // ---- editorial comments and hot-event votes
        b.route("/operate/comment/list.json", req -> {
            JSONObject p = s.need("pages", req.longParam("id", 0), "内容不存在");
            long id = p.getLongValue("id");
            List<JSONObject> all = s.where("opComments", x -> x.getLongValue("pageId") == id);
            JSONArray comments = new JSONArray();
            for (JSONObject c : Backend.page(all, req)) comments.add(opComment(s, c, req.myId()));
            JSONObject o = Stars.row("commentCount", all.size(), "comments", comments);
            if ("hotevent".equals(p.getString("type"))) {
                o.put("pk", Stars.row("recId", id, "tianCount", votes(s, id, "tian"), "duCount", votes(s, id, "du")));
            }
            return o;
        });
        b.route("/operate/comment/create.json", req -> {
            long me = req.me().getLongValue("uid");
            JSONObject p = s.need("pages", req.longParam("id", 0), "内容不存在");
            String content = req.param("content");
            check(content != null && !content.trim().isEmpty(), "评论不能为空!");
            if (!voted(s, p, me)) throw new Backend.Fail(403, "403", "还没有选择一种舌头");
            JSONObject c = s.insert("opComments", Stars.row("pageId", p.getLongValue("id"), "uid", me, "content", content.trim()));
            return opComment(s, c, me);
        });
        b.route("/operate/comment/support.json", req -> {
            long me = req.me().getLongValue("uid");
            long cid = opCommentToLike(s, req, me);
            s.link("opCommentLikes", me, "cid", cid);
            return Backend.success();
        });
        b.route("/operate/comment/cancelsupport.json", req -> {
            long me = req.me().getLongValue("uid");
            long cid = opCommentToLike(s, req, me);
            s.unlink("opCommentLikes", me, "cid", cid);
            return Backend.success();
        });
        b.route("/operate/pk/tian.json", req -> vote(s, req, "tian"));
        b.route("/operate/pk/du.json", req -> vote(s, req, "du"));
    }

    private static void check(boolean ok, String message) {
        if (!ok) throw new Backend.Fail(400, "400", message);
    }

    /** Tags arrive as repeated keys (a set) or joined by commas; "" means none. */
    private static JSONArray tags(Req req) {
        JSONArray tags = new JSONArray();
        for (String v : req.params("tags")) {
            for (Object t : Uploads.tags(v)) if (!tags.contains(t)) tags.add(t);
        }
        return tags;
    }

    /** The topic, when the signed-in user started it. */
    private static JSONObject owned(Store s, Req req, long topicId) {
        long me = req.me().getLongValue("uid");
        JSONObject t = s.need("topics", topicId, "话题不存在");
        if (t.getLongValue("uid") != me) throw new Backend.Fail(403, "403", OWNER_ONLY);
        return t;
    }

    private static Object report(Store s, Req req, String table, String key, JSONObject what) {
        long me = req.me().getLongValue("uid");
        long id = what.getLongValue("id");
        if (s.first(table, x -> x.getLongValue("uid") == me && x.getLongValue(key) == id) != null) {
            throw new Backend.Fail(400, "400", "你已经举报过了");
        }
        s.insert(table, Stars.row("uid", me, key, id));
        return Backend.success();
    }

    private static void deletePost(Store s, long postId) {
        for (JSONObject c : s.where("postComments", x -> x.getLongValue("postId") == postId)) {
            s.delete("postCommentLikes", x -> x.getLongValue("cid") == c.getLongValue("id"));
        }
        s.delete("postComments", x -> x.getLongValue("postId") == postId);
        s.delete("postLikes", x -> x.getLongValue("postId") == postId);
        s.delete("posts", x -> x.getLongValue("id") == postId);
    }

    /** A topic as lists and the topic screen read it, counted from what is stored. */
    static JSONObject topic(Store s, JSONObject t, Req req) {
        long viewer = req.myId();
        JSONObject o = t.clone();
        long id = t.getLongValue("id");
        o.put("user", Shapes.user(s, t.getLongValue("uid"), viewer));
        o.put("created", t.getLongValue("createdAt"));
        o.put("image", url(req, t.getString("image")));
        o.put("bgImage", url(req, t.getString("bgImage")));
        o.put("postCount", s.count("posts", x -> x.getLongValue("topicId") == id));
        o.put("favoritesCount", s.count("topicFavorites", x -> x.getLongValue("topicId") == id));
        o.put("viewCount", s.count("topicViews", x -> x.getLongValue("topicId") == id));
        o.put("favorited", s.first("topicFavorites", x -> x.getLongValue("topicId") == id
                && x.getLongValue("uid") == viewer) != null);
        return o;
    }

    private static JSONArray topics(Store s, List<JSONObject> list, Req req) {
        JSONArray a = new JSONArray();
        for (JSONObject t : list) a.add(topic(s, t, req));
        return a;
    }

    /** A post, with its likes (newest liker first) and comments counted. */
    static JSONObject post(Store s, JSONObject p, long viewer) {
        JSONObject o = p.clone();
        long id = p.getLongValue("id");
        o.put("user", Shapes.user(s, p.getLongValue("uid"), viewer));
        o.put("created", p.getLongValue("createdAt"));
        o.put("commentCount", s.count("postComments", x -> x.getLongValue("postId") == id));
        List<JSONObject> likes = s.where("postLikes", x -> x.getLongValue("postId") == id);
        JSONArray users = new JSONArray();
        for (JSONObject l : likes) users.add(Shapes.user(s, l.getLongValue("uid"), viewer));
        o.put("commendUsers", users);
        o.put("commendCount", likes.size());
        o.put("commended", likes.stream().anyMatch(x -> x.getLongValue("uid") == viewer));
        o.put("shareCount", 0);
        return o;
    }

    private static JSONObject postComment(Store s, JSONObject c, long viewer) {
        JSONObject o = c.clone();
        long id = c.getLongValue("id");
        o.put("user", Shapes.user(s, c.getLongValue("uid"), viewer));
        o.put("commendCount", s.count("postCommentLikes", x -> x.getLongValue("cid") == id));
        o.put("commended", s.first("postCommentLikes", x -> x.getLongValue("cid") == id
                && x.getLongValue("uid") == viewer) != null);
        return o;
    }

    /** The page the request names, of the type the screen shows. */
    private static JSONObject page(Store s, Req req, String type) {
        JSONObject p = s.need("pages", req.longParam("id", 0), "内容不存在");
        if (!type.equals(p.getString("type"))) throw new Backend.Fail(404, "404", "内容不存在");
        return p;
    }

    private static JSONObject basic(JSONObject p, Req req) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "title", "content", "type", "dateCreated"}) o.put(k, p.get(k));
        o.put("cover", url(req, p.getString("cover")));
        o.put("bigCover", url(req, p.getString("bigCover")));
        return o;
    }

    /** A stored path on this server, as a link the app can load. */
    private static String url(Req req, String path) {
        return path != null && path.startsWith("/") ? req.base + path : path;
    }

    /** Serves a seeded picture (a plain drawn JPEG) at its path and the app's other sizes of it. */
    private static void seedImage(Backend b, String path) {
        if (path == null) return;
        for (String size : new String[]{"0x0", "640x0", "320x0"}) {
            int w = size.equals("320x0") ? 320 : 640;
            BufferedImage img = new BufferedImage(w, w * 5 / 8, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(new Color(path.hashCode() & 0xffffff));
            g.fillRect(0, 0, w, w * 5 / 8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpeg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            b.route(path.replace("_0x0.", "_" + size + "."), req -> new Backend.Raw("image/jpeg", out.toByteArray()));
        }
    }

    private static JSONArray albums(Store s, JSONArray ids, long viewer) {
        JSONArray a = new JSONArray();
        if (ids == null) return a;
        for (Object id : ids) {
            JSONObject album = s.find("albums", ((Number) id).longValue());
            if (album != null) a.add(Shapes.album(s, album, viewer));
        }
        return a;
    }

    /** The pictures a page shows: those linked to its stars, or its V user's. */
    private static List<JSONObject> pagePictures(Store s, JSONObject p) {
        JSONArray stars = p.getJSONArray("starIds");
        if (stars != null) {
            return s.where("pictures", x -> x.getJSONArray("artistIds") != null
                    && x.getJSONArray("artistIds").stream().anyMatch(stars::contains));
        }
        long uid = p.getLongValue("uid");
        return uid == 0 ? new ArrayList<>() : s.where("pictures", x -> x.getLongValue("uid") == uid);
    }

    /** An artist page or a hot event: its stars, albums and newest pictures. */
    private static JSONObject starPage(Store s, JSONObject p, Req req) {
        JSONArray artists = new JSONArray();
        for (Object id : p.getJSONArray("starIds")) {
            JSONObject star = s.find("stars", ((Number) id).longValue());
            if (star != null) artists.add(Shapes.star(s, star, req.myId()));
        }
        JSONArray albums = albums(s, p.getJSONArray("albumIds"), req.myId());
        List<JSONObject> pics = pagePictures(s, p);
        return Stars.row("basic", basic(p, req), "artists", artists, "albums", albums, "albumCount", albums.size(),
                "pictures", Shapes.pictures(s, pics.subList(0, Math.min(pics.size(), 20)), req.myId()));
    }

    /** A page of a topic set: each topic with its newest post images and the users who collected it. */
    private static JSONArray topicSets(Store s, JSONObject p, Req req) {
        List<JSONObject> all = new ArrayList<>();
        for (Object id : p.getJSONArray("topicIds")) {
            JSONObject t = s.find("topics", ((Number) id).longValue());
            if (t != null) all.add(t);
        }
        JSONArray list = new JSONArray();
        for (JSONObject t : Backend.page(all, req)) {
            long id = t.getLongValue("id");
            JSONArray images = new JSONArray(), users = new JSONArray();
            for (JSONObject post : s.where("posts", x -> x.getLongValue("topicId") == id)) {
                for (Object img : post.getJSONArray("images")) {
                    if (images.size() < 3) images.add(((JSONObject) img).getString("url"));
                }
            }
            for (JSONObject f : s.where("topicFavorites", x -> x.getLongValue("topicId") == id)) {
                users.add(Shapes.user(s, f.getLongValue("uid"), req.myId()));
            }
            list.add(Stars.row("topic", topic(s, t, req), "images", images, "users", users));
        }
        return list;
    }

    private static int votes(Store s, long pageId, String side) {
        return s.count("pkVotes", x -> x.getLongValue("pageId") == pageId && side.equals(x.getString("side")));
    }

    /** Only a hot event asks for a vote first. */
    private static boolean voted(Store s, JSONObject page, long uid) {
        long id = page.getLongValue("id");
        return !"hotevent".equals(page.getString("type"))
                || s.first("pkVotes", x -> x.getLongValue("pageId") == id && x.getLongValue("uid") == uid) != null;
    }

    private static Object vote(Store s, Req req, String side) {
        long me = req.me().getLongValue("uid");
        JSONObject p = page(s, req, "hotevent");
        if (voted(s, p, me)) throw new Backend.Fail(400, "400", "已经选择过一种舌头了");
        s.insert("pkVotes", Stars.row("uid", me, "pageId", p.getLongValue("id"), "side", side));
        return Backend.success();
    }

    private static long opCommentToLike(Store s, Req req, long me) {
        JSONObject c = s.need("opComments", req.longParam("commentId", 0), "评论不存在");
        if (!voted(s, s.need("pages", c.getLongValue("pageId"), "内容不存在"), me)) {
            throw new Backend.Fail(403, "403", "请先选择属于那种舌头");
        }
        return c.getLongValue("id");
    }

    /** An editorial comment as Comment reads it; floor counts from the page's first comment. */
    private static JSONObject opComment(Store s, JSONObject c, long viewer) {
        long id = c.getLongValue("id"), pageId = c.getLongValue("pageId");
        JSONObject u = Shapes.user(s, c.getLongValue("uid"), viewer);
        return Stars.row("id", id, "content", c.getString("content"), "dateCreated", c.getLongValue("createdAt"),
                "userId", u.getLongValue("uid"), "userName", u.getString("nickName"), "headImg", u.getString("bigAvatar"),
                "belongId", pageId, "vuser", u.getBooleanValue("vuser"), "level", u.getIntValue("level"),
                "floor", s.count("opComments", x -> x.getLongValue("pageId") == pageId && x.getLongValue("id") <= id),
                "totalSupports", s.count("opCommentLikes", x -> x.getLongValue("cid") == id),
                "supported", s.first("opCommentLikes", x -> x.getLongValue("cid") == id
                        && x.getLongValue("uid") == viewer) != null);
    }
}
