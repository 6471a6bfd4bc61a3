/*
 * Part of the backend stand-in (see Backend): the image host. POST /edit takes the multipart upload (cmd, file),
 * stores the bytes, answers state SUCCESS with the images it made (the original and each size the cmd's scale op
 * asks for, as the app's UploadJob reads them), and GET /img/<n>_<w>x<h>.<ext> serves them back. Names follow the
 * app's convention: _0x0 is the original, _320x0 / _640x0 the scaled copies (0 = keep the aspect ratio), so the
 * copy of another size is found by replacing the suffix, as the app itself does.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;

class Images {
    static final String PREFIX = "/img/";
    private static final Map<String, byte[]> stored = new HashMap<>();
    private static int uploads;

    static void register(Backend b) {
        b.route("/edit", Images::upload);
        b.route(PREFIX, req -> {
            byte[] data = stored.get(req.path.substring(PREFIX.length(), req.path.lastIndexOf('.')));
            if (data == null) throw new Backend.Fail(404, "404", "no image");
            return new Backend.Raw("image/" + (req.path.endsWith(".png") ? "png" : "jpeg"), data);
        });
    }

    private static Object upload(Req req) throws IOException {
        byte[] file = req.file("file");
        if (file == null) throw new Backend.Fail(400, "400", "no file");
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
        if (img == null) throw new Backend.Fail(400, "400", "not an image");
        int w = img.getWidth(), h = img.getHeight();
        String ext = file.length > 3 && file[1] == 'P' && file[2] == 'N' ? "png" : "jpg";
        JSONArray images = new JSONArray();
        int n = ++uploads; // handlers run one at a time (Backend)
        stored.put(n + "_0x0", file);
        images.add(image(req, n + "_0x0", ext, w, h, true));
        JSONArray cmd = JSON.parseArray(req.need("cmd"));
        for (Object o : cmd) {
            JSONObject op = (JSONObject) o;
            if (!"scale".equals(op.getString("op"))) continue;
            for (String size : op.getString("sizes").split(",")) {
                String[] wh = size.trim().split("x");
                int sw = Integer.parseInt(wh[0]), sh = Integer.parseInt(wh[1]);
                if (sh == 0) sh = Math.round((float) h * sw / w); // 320x0: keep the aspect ratio
                BufferedImage scaled = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
                scaled.getGraphics().drawImage(img.getScaledInstance(sw, sh, Image.SCALE_SMOOTH), 0, 0, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(scaled, ext.equals("png") ? "png" : "jpeg", out);
                stored.put(n + "_" + size.trim(), out.toByteArray());
                images.add(image(req, n + "_" + size.trim(), ext, sw, sh, false));
            }
        }
        JSONObject o = new JSONObject();
        o.put("state", "SUCCESS");
        o.put("images", images);
        return o;
    }

    private static JSONObject image(Req req, String name, String ext, int w, int h, boolean original) {
        JSONObject o = new JSONObject();
        o.put("isOriginal", original);
        o.put("path", req.base + PREFIX + name + "." + ext);
        o.put("width", w);
        o.put("height", h);
        return o;
    }
}
