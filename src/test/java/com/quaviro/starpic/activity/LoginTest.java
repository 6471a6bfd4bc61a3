/*
 * Runs the login screens against the test backend: phone and password login, field and account
 * errors, QQ, Weibo and WeChat sign-in and the terms page. Tests share the backend store and the
 * app's shared preferences; loggedIn() and prefs() read back what a login saved. QQ, Weibo and
 * WeChat sign-in only goes ahead once Phone.installApp has marked that client app present; without
 * it each button only shows a toast.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.wxapi.WXEntryActivity;

import org.junit.Test;

import stub.host.Phone;

/** Log in with phone and password, with QQ, with Weibo and WeChat, the terms page. */
public class LoginTest extends AccountTestBase {

    private static String optype() {
        // Only meaningful once loggedIn() holds, since it looks up the uid LoginUtils has saved.
        return backend.store.find("users", LoginUtils.getInstance().getUID()).getString("optype");
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String phone = newPhone();
        // signUp answers with the new account under user, and its uid is read from there.
        long uid = backend.signUp(phone, "pass1234", "小明").getJSONObject("user").getLongValue("uid");
        JSONObject follow = new JSONObject();
        // User 2 follows the new account, giving it one fan that later shows up as
        // MSTARPICFANSCOUNT 1.
        follow.put("uid", 2);
        follow.put("followId", uid);
        backend.store.insert("follows", follow);

        LoginHomeActivity home = launch(LoginHomeActivity.class).get();
        // The title text on the login home opens the phone and password screen.
        click(home, R.id.login_title_txt);
        LoginActivity login = next(home);
        type(login, R.id.et_login_email, phone);
        // A wrong password first, to check the refusal before the right one.
        type(login, R.id.et_login_password, "pass9999");
        click(login, R.id.login_ok_button);
        waitForToast("密码错误");
        // The refused login must leave nothing saved.
        assertFalse(loggedIn());

        type(login, R.id.et_login_password, "pass1234");
        click(login, R.id.login_ok_button);
        // A first login with the guide flag not set goes to GuideAddStarActivity.
        assertEquals(GuideAddStarActivity.class.getName(), startedClass(login));
        assertEquals(uid, prefs().getLong("mStarpicUid", 0));
        // The saved access token maps back to the same user on the server.
        assertEquals(uid, backend.store.userByToken(prefs().getString("mStarpicAccess_token", "")).getLongValue("uid"));
        assertEquals(phone, prefs().getString("mStarpicPhone", ""));
        assertEquals("小明", prefs().getString("mStarpicNickName", ""));
        // the profile comes next, with its counts
        waitFor(() -> prefs().contains(LoginUtils.MSTARPICFANSCOUNT));
        // One fan, from the follows row added at the start.
        assertEquals(1, prefs().getInt(LoginUtils.MSTARPICFANSCOUNT, 0));
    }

    @Test
    public void loginChecksItsFieldsAndTheAccount() {
        LoginActivity login = launch(LoginActivity.class).get();
        // The checks run in order: an empty name is refused first, then an empty password.
        click(login, R.id.login_ok_button);
        assertEquals(string(R.string.login_toast_user_name), toast());
        type(login, R.id.et_login_email, newPhone());
        click(login, R.id.login_ok_button);
        assertEquals(string(R.string.login_toast_password), toast());
        type(login, R.id.et_login_password, "pass1234");
        click(login, R.id.login_ok_button);
        // A well-formed phone with no account is refused by the server.
        waitForToast("账号不存在");
        offline();
        click(login, R.id.login_ok_button);
        // This toast is read at once, without waitFor, and no next screen is started.
        assertEquals("网络未连接", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInWithQqMakesTheAccountOnceThenFindsIt() throws Exception {
        // Marks the QQ client as installed, which the QQ button needs.
        Phone.installApp(Phone.QQ);
        LoginHomeActivity home = launch(LoginHomeActivity.class).get();
        click(home, R.id.qq_login);
        waitFor(AccountTestBase::loggedIn);
        long uid = LoginUtils.getInstance().getUID();
        assertEquals("QQ", optype());
        // The login home finishes and the guide opens, as for any first login.
        assertTrue(home.isFinishing());
        assertTrue(next(home) instanceof GuideAddStarActivity);

        // signed out, the same QQ user comes back
        SharedPreferencesHelper.getEditor().clear().commit();
        home = launch(LoginHomeActivity.class).get();
        click(home, R.id.qq_login);
        waitFor(AccountTestBase::loggedIn);
        assertEquals(uid, LoginUtils.getInstance().getUID());
        // The same uid and the main screen show the backend found the existing QQ account instead
        // of making a new one.
        assertEquals(StarpicActivity.class.getName(), startedClass(home));
    }

    @Test
    public void signInWithWeiboAndWithWechat() throws Exception {
        Phone.installApp(Phone.WEIBO);
        Phone.installApp(Phone.WECHAT);
        // isGuideAddStar in the forever prefs marks the guide as done, so even a new Weibo account
        // goes straight to StarpicActivity.
        SharedPreferencesForeverHelper.getEditor().putBoolean("isGuideAddStar", true).commit();
        LoginHomeActivity home = launch(LoginHomeActivity.class).get();
        click(home, R.id.sina_login);
        waitFor(AccountTestBase::loggedIn);
        assertEquals("SINA", optype());
        assertEquals(StarpicActivity.class.getName(), startedClass(home));

        SharedPreferencesHelper.getEditor().clear().commit();
        home = launch(LoginHomeActivity.class).get();
        click(home, R.id.weixin_login);
        // WeChat answers through the app's wxapi.WXEntryActivity
        Activity answer = next(home);
        assertTrue(answer instanceof WXEntryActivity);
        waitFor(AccountTestBase::loggedIn);
        assertEquals("WEIXIN", optype());
        // After WeChat, the main screen is started from WXEntryActivity, not from the login home.
        assertEquals(StarpicActivity.class.getName(), startedClass(answer));
    }

    @Test
    public void withoutTheClientAppsSignInAsksToInstallThem() {
        LoginHomeActivity home = launch(LoginHomeActivity.class).get();
        click(home, R.id.qq_login);
        // Each button, with its client app missing, shows its own toast and starts nothing.
        assertEquals("请安装QQ客户端", toast());
        click(home, R.id.sina_login);
        assertEquals("请安装新浪客户端", toast());
        click(home, R.id.weixin_login);
        assertEquals("请安装微信客户端", toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void termsPageOpensFromLoginHome() throws Exception {
        LoginHomeActivity home = launch(LoginHomeActivity.class).get();
        click(home, R.id.user_clause);
        WebActivity terms = next(home);
        assertEquals("服务条款和隐私权", text(terms.getWindow().getDecorView(), R.id.yyt_title_middcontent));
        WebView page = terms.findViewById(R.id.wv_web);
        // The terms page loads its fixed address in the web view.
        assertEquals("http://m.example/tian/copyright", shadowOf(page).getLastLoadedUrl());
    }
}
