/*
 * Part of the backend stand-in (see Backend): pictures and albums: creating albums, and (with their area) viewing,
 * liking, commenting, collecting, moving and deleting pictures.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;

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
    }
}
