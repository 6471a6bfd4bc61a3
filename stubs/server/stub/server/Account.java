/*
 * Part of the backend stand-in (see Backend): Account: signing up, signing in (password, QQ, Weibo, WeChat), SMS codes, passwords, phone binding, profiles.
 * Passwords travel as the app's utils.DesUtil encodes them where the app encodes them (login, register: DES/ECB/
 * PKCS5Padding, key "Qv5tarPc", Base64) and as typed elsewhere; they are kept as typed. The SMS gateway is the
 * server's log: send_code keeps a random code per phone and purpose (table codes: phone, type, code, expires) and
 * logs the text message it stands for.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class Account {
    /** How long an SMS code stays valid. The app counts its codeValidTime down as codeValidTime x 100 ms. */
    static final long CODE_VALID_MS = 60_000;
    private static final List<String> CODE_TYPES = Arrays.asList("register", "resetPassword", "bind");
    /** The sign-in platforms login_by_open knows, with the name a new account from it gets. */
    private static final List<String> OPEN_TYPES = Arrays.asList("QQ", "SINA", "WEIXIN");
    private static final String[] OPEN_NAMES = {"QQ用户", "微博用户", "微信用户"};
    private static final String BOUND = "该手机号已绑定其他账号";
    private static final Random RANDOM = new SecureRandom();

    static void register(Backend b) {
        Store s = b.store;
        b.route("/common/account/check_phone_account.json", req -> {
            boolean exist = byPhone(s, phone(req)) != null;
            return Stars.row("exist", exist, "message", exist ? "该手机号已注册，请直接登录" : "该手机号可以注册");
        });
        b.route("/common/account/send_code.json", req -> {
            String phone = phone(req), type = req.need("type");
            if (!CODE_TYPES.contains(type)) fail("验证码类型不对");
            boolean taken = byPhone(s, phone) != null;
            if (taken && type.equals("register")) fail("该手机号已注册");
            if (taken && type.equals("bind")) fail(BOUND);
            if (!taken && type.equals("resetPassword")) fail("该手机号还没有注册");
            s.delete("codes", c -> phone.equals(c.getString("phone")) && type.equals(c.getString("type")));
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.insert("codes", Stars.row("phone", phone, "type", type, "code", code,
                    "expires", System.currentTimeMillis() + CODE_VALID_MS));
            Backend.LOG.info("SMS to " + phone + ": 【舔】您的验证码是" + code + "，" + CODE_VALID_MS / 60000 + "分钟内有效。");
            return Stars.row("codeValidTime", CODE_VALID_MS / 100);
        });
        b.route("/common/account/register_by_phone.json", req -> {
            String phone = phone(req), pwd = decrypt(req.need("pwd"));
            if (!pwd.equals(decrypt(req.need("repwd")))) fail("两次输入的密码不一致");
            if (byPhone(s, phone) != null) fail("该手机号已注册");
            useCode(s, req, phone, "register");
            return Users.loginAnswer(s, Users.create(s, phone, pwd, "星友" + phone.substring(7)));
        });
        // username: the phone or e-mail the account has
        b.route("/common/account/login.json", req -> {
            String name = req.need("username"), password = decrypt(req.need("password"));
            JSONObject u = s.first("users", x -> name.equals(x.getString("phone")) || name.equals(x.getString("email")));
            if (u == null) fail("账号不存在");
            if (!password.equals(u.getString("password"))) fail("密码错误");
            return Users.loginAnswer(s, u);
        });
        // the platform's open id names the account; the first sign-in makes it
        b.route("/common/account/login_by_open.json", req -> {
            String type = req.need("optype"), opuid = req.need("opuid");
            req.need("token");
            int platform = OPEN_TYPES.indexOf(type);
            if (platform < 0) fail("不支持的登录方式");
            JSONObject u = s.first("users", x -> type.equals(x.getString("optype")) && opuid.equals(x.getString("opuid")));
            if (u == null) {
                u = Users.create(s, null, null, OPEN_NAMES[platform] + opuid.substring(Math.max(0, opuid.length() - 4)));
                u.put("optype", type);
                u.put("opuid", opuid);
            }
            return Users.loginAnswer(s, u);
        });
        b.route("/common/account/reset_password.json", req -> {
            String phone = phone(req), password = req.need("password");
            JSONObject u = byPhone(s, phone);
            if (u == null) fail("该手机号还没有注册");
            useCode(s, req, phone, "resetPassword");
            u.put("password", password);
            return Backend.success();
        });
        b.route("/common/account/change_password.json", req -> {
            JSONObject u = req.me();
            if (!req.need("password").equals(u.getString("password"))) fail("原密码错误");
            u.put("password", req.need("newPassword"));
            return Backend.success();
        });
        b.route("/common/account/bind_phone.json", req -> {
            JSONObject u = req.me();
            String phone = phone(req);
            if (byPhone(s, phone) != null) fail(BOUND);
            useCode(s, req, phone, "bind");
            u.put("phone", phone);
            u.put("bindStatus", 4);
            return Stars.row("user", Store.publicUser(u));
        });
        b.route("/account/user/show.json", req ->
                profile(s, s.need("users", req.longParam("uid", 0), "用户不存在"), req.myId()));
    }

    /** A user's home page header: the user as lists show one, with everything counted and the newest pictures. */
    static JSONObject profile(Store s, JSONObject u, long viewer) {
        long uid = u.getLongValue("uid");
        JSONObject o = Shapes.user(s, u, viewer);
        o.put("subArtistCount", s.count("subs", x -> x.getLongValue("uid") == uid));
        o.put("hideArtistCount", s.count("hates", x -> x.getLongValue("uid") == uid));
        o.put("commendCount", s.count("picLikes", x -> x.getLongValue("uid") == uid));
        o.put("favoriteCount", s.count("favorites", x -> x.getLongValue("uid") == uid));
        o.put("albumCount", s.count("albums", x -> x.getLongValue("uid") == uid));
        List<JSONObject> pics = s.where("pictures", p -> p.getLongValue("uid") == uid);
        o.put("picCount", pics.size());
        pics = pics.subList(0, Math.min(20, pics.size()));
        o.put("picList", Shapes.pictures(s, pics, viewer));
        o.put("maxId", pics.isEmpty() ? 0 : pics.get(pics.size() - 1).getLongValue("id"));
        // how much of the profile is filled in
        int filled = 0;
        String[] fields = {"nickName", "bigAvatar", "brief", "birthday", "province", "city"};
        for (String f : fields) {
            if (u.get(f) != null && !"".equals(u.get(f))) filled++;
        }
        if (!"Secret".equals(u.getString("gender"))) filled++;
        o.put("percentage", filled * 100 / (fields.length + 1));
        if (!o.containsKey("honours")) o.put("honours", new JSONArray());
        if (!o.containsKey("medals")) o.put("medals", new JSONArray());
        return o;
    }

    private static void fail(String message) {
        throw new Backend.Fail(400, "400", message);
    }

    private static String phone(Req req) {
        String phone = req.param("phone");
        if (phone == null || phone.isEmpty()) fail("请输入手机号");
        if (!phone.matches("1[358]\\d{9}")) fail("手机号格式不对");
        return phone;
    }

    private static JSONObject byPhone(Store s, String phone) {
        return s.first("users", x -> phone.equals(x.getString("phone")));
    }

    /** Checks the request's code against the one last sent to the phone for this purpose; a code works once. */
    private static void useCode(Store s, Req req, String phone, String type) {
        String code = req.param("code");
        if (code == null || code.isEmpty()) fail("请输入验证码");
        JSONObject sent = s.first("codes", c -> phone.equals(c.getString("phone")) && type.equals(c.getString("type")));
        if (sent == null || !code.equals(sent.getString("code"))) fail("验证码错误");
        s.delete("codes", c -> c == sent);
        if (sent.getLongValue("expires") < System.currentTimeMillis()) fail("验证码已过期，请重新获取");
    }

    /** Reads a password the way the app's DesUtil wrote it. */
    static String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("Qv5tarPc".getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Backend.Fail(400, "400", "密码格式不对");
        }
    }
}
