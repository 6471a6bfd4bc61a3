/*
 * Part of the backend stand-in (see Backend): its whole state, in memory. Records are fastjson objects kept in
 * named tables (users, stars, pictures, albums, comments, topics, posts, messages, ...), each with a numeric "id"
 * (users: "uid"); sessions map the access tokens issued at login to user ids. seed.json, beside this file, holds
 * what browsing shows before anyone posts.
 *
 * Tables every area shares (fields as the app names them where it reads them):
 *   users      uid, phone, email, password (as typed), nickName, smallAvatar, bigAvatar, bgImgUrl, brief, gender
 *              (Boy|Girl|Secret), birthday (ms), province, city, level, type, vuser, title, credits (points),
 *              bindStatus, signDays [yyyy-MM-dd]
 *   stars      id, name, headImg, bigAvatar, area (ML|HT|US|KR|JP), property (Boy|Girl|Combo)
 *   subs       uid likes artistId            hates     uid hates artistId
 *   follows    uid follows followId
 *   albums     id, uid, title, description, personal, tags [], cover
 *   statuses   id, uid, text, albumId, tags []       (one upload post)
 *   pictures   id, uid, albumId, statusId, picUrl (the _0x0 original), width, height, text, tags [], artistIds []
 *   picLikes   uid, pid      favorites   uid, pid      comments   id, pid, uid, text, replyTo (comment id or 0)
 *   messages   uid (owner), fromUid, source, data    (see notify)
 *   topics     id, uid, title, description, tags [], image, bgImage       topicFavorites  uid, topicId
 *   posts      id, topicId, uid, description, images [{url, width, height}], top (bool)
 *   postLikes  uid, postId      postComments  id, postId, uid, text, replyTo      postCommentLikes  uid, cid
 *   pages      editorial pages: id, type (sole|series|artist|hottopicset|hotevent|vuser), title, content, cover,
 *              bigCover, and what their type shows (album ids, star ids, topic ids, user id ...)
 * A user's fan card (archive) is kept on the users record under the app's names (headImg, nickName, gender, age,
 * star, province, city, qingGan, brief, beiZhu, ...). Shared rules: the god picks ("舔神") are the pictures with at
 * least one like, the most liked first; a god-pick category (godProps: id, title, imgUrl, tag) holds the god picks
 * carrying its tag; a star's top uploaders are the users with the most pictures linked to it (artistIds).
 * Each area keeps its other tables itself (notices, votes, reports ...).
 * The backend answers each request holding the store's lock; the one-table operations take it too, so a test can
 * read or add records while the app's requests run. Whoever walks a table() itself holds the lock.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private long lastId = 1000;

    static Store seeded() {
        Store s = new Store();
        s.load("seed.json");
        return s;
    }

    /** Adds the records of a seed file beside this class: {"table": [records], ...}. */
    public void load(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            JSONObject seed = JSON.parseObject(new String(Backend.readAll(in), StandardCharsets.UTF_8));
            for (String name : seed.keySet()) {
                for (Object o : seed.getJSONArray(name)) insert(name, (JSONObject) o);
            }
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private static String key(String table) {
        return "users".equals(table) ? "uid" : "id";
    }

    /** Adds a record, giving it the next id unless it has one, and returns it. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        String key = key(table);
        if (row.getLongValue(key) == 0) row.put(key, ++lastId);
        lastId = Math.max(lastId, row.getLongValue(key));
        if (!row.containsKey("createdAt")) row.put("createdAt", System.currentTimeMillis());
        table(table).add(row);
        return row;
    }

    public synchronized JSONObject find(String table, long id) {
        String key = key(table);
        for (JSONObject o : table(table)) {
            if (o.getLongValue(key) == id) return o;
        }
        return null;
    }

    /** The record, or a 404 with the message the app shows. */
    public JSONObject need(String table, long id, String message) {
        JSONObject o = find(table, id);
        if (o == null) throw new Backend.Fail(404, "404", message);
        return o;
    }

    /** Matching records, newest (highest id) first. */
    public synchronized List<JSONObject> where(String table, Predicate<JSONObject> p) {
        return table(table).stream().filter(p)
                .sorted(Comparator.comparingLong((JSONObject o) -> o.getLongValue(key(table))).reversed())
                .collect(Collectors.toList());
    }

    public synchronized JSONObject first(String table, Predicate<JSONObject> p) {
        for (JSONObject o : table(table)) {
            if (p.test(o)) return o;
        }
        return null;
    }

    public synchronized int count(String table, Predicate<JSONObject> p) {
        return (int) table(table).stream().filter(p).count();
    }

    /** Adds a user's link (uid and key: a like, a follow, a favourite ...) unless it is there; true when added. */
    public synchronized boolean link(String table, long uid, String key, long id) {
        if (first(table, x -> x.getLongValue("uid") == uid && x.getLongValue(key) == id) != null) return false;
        insert(table, Stars.row("uid", uid, key, id));
        return true;
    }

    public synchronized boolean unlink(String table, long uid, String key, long id) {
        return delete(table, x -> x.getLongValue("uid") == uid && x.getLongValue(key) == id);
    }

    public synchronized boolean delete(String table, Predicate<JSONObject> p) {
        return table(table).removeIf(p);
    }

    /**
     * Keeps an interaction message for the owner of what another user acted on (source: picComment, picCommend,
     * postComment, postCommend, follow, award; data: the ids it concerns). Nothing is kept for one's own content.
     */
    public void notify(long owner, long from, String source, JSONObject data) {
        if (owner == from) return;
        JSONObject m = new JSONObject();
        m.put("uid", owner);
        m.put("fromUid", from);
        m.put("source", source);
        m.put("data", data);
        insert("messages", m);
    }

    /** Issues an access token for the user. */
    public String login(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    public JSONObject userByToken(String token) {
        Long uid = sessions.get(token);
        return uid == null ? null : find("users", uid);
    }

    /** A user as other screens see it: everything but the password. */
    public static JSONObject publicUser(JSONObject u) {
        JSONObject o = u.clone();
        o.remove("password");
        return o;
    }

    public static JSONArray array(List<?> list) {
        return new JSONArray(new ArrayList<Object>(list));
    }
}
