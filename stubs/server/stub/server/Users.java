/*
 * Part of the backend stand-in (see Backend): the accounts every area shares: creating a user, and the login
 * answer (access_token, Auth, user) that the app's LoginUtils.doLogin reads.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;

public class Users {
    /** A new account; the password is kept as the user typed it. */
    public static JSONObject create(Store store, String phone, String password, String nickName) {
        JSONObject u = new JSONObject();
        u.put("phone", phone);
        u.put("password", password);
        u.put("nickName", nickName);
        u.put("gender", "Secret");
        u.put("level", 1);
        u.put("credits", 100);
        u.put("bindStatus", phone == null ? 2 : 1);
        return store.insert("users", u);
    }

    /** What a login answers: a new access token for the user and the user's account fields. */
    public static JSONObject loginAnswer(Store store, JSONObject u) {
        JSONObject user = new JSONObject();
        for (String key : new String[]{"uid", "email", "nickName", "description", "gender", "smallAvatar",
                "largeAvatar", "birthday", "location", "createdAt", "bindStatus", "phone", "payPhone"}) {
            if (u.containsKey(key)) user.put(key, u.get(key));
        }
        user.put("signIn", u.containsKey("signDays") && u.getJSONArray("signDays").contains(Dates.today()));
        JSONObject o = new JSONObject();
        o.put("access_token", store.login(u.getLongValue("uid")));
        o.put("Auth", 1);
        o.put("user", user);
        return o;
    }
}
