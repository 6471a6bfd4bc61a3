/*
 * Walks the phone registration and password reset screens with typed input and clicks, reading SMS
 * codes and users from the backend of AccountTestBase. Registration starts on PhoneRegistActivity,
 * which checks the number and passes it to PhoneRegistSetPasswordActivity. That screen takes the
 * password and code, logs in and moves on to GuideAddStarActivity. Reset runs
 * RetrievePasswordActivity, then RetrieveResetPasswordActivity, then a new LoginActivity. Toasts
 * read right after a click come from checks on the device; those behind waitForToast or waitFor
 * need a server answer.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;

import org.junit.Test;

import java.time.Duration;

/** Register by phone with an SMS code, reset a forgotten password. */
public class RegisterAndResetTest extends AccountTestBase {

    /**
     * Runs the phone screen for the given number and returns the password screen built from the
     * intent it started, after checking the number travels in the phoneCode extra; by then a code
     * exists for the number.
     */
    private static PhoneRegistSetPasswordActivity codeSentTo(String phone) throws Exception {
        PhoneRegistActivity regist = launch(PhoneRegistActivity.class).get();
        type(regist, R.id.et_login_phone_regist, phone);
        click(regist, R.id.login_phone_regist_next_button);
        Intent intent = started(regist);
        assertEquals(phone, intent.getStringExtra("phoneCode"));
        return build(intent);
    }

    /**
     * Fills all three fields before one click, so each call retypes every field, an empty code
     * included.
     */
    private static void setPassword(PhoneRegistSetPasswordActivity set, String pwd, String again, String code) {
        type(set, R.id.et_login_set_password, pwd);
        type(set, R.id.et_login_again_set_password, again);
        type(set, R.id.et_login_verifiction_code, code);
        click(set, R.id.login_phone_regist_set_password_next_button);
    }

    @Test
    public void registerByPhoneWithSmsCode() throws Exception {
        LoginActivity login = launch(LoginActivity.class).get();
        click(login, R.id.login_phone_regist_button);
        PhoneRegistActivity regist = next(login);
        String phone = newPhone();
        type(regist, R.id.et_login_phone_regist, phone);
        click(regist, R.id.login_phone_regist_next_button);
        PhoneRegistSetPasswordActivity set = build(started(regist));
        // The resend button starts counting down from 59 as soon as the screen opens.
        assertEquals("重新获取验证码(59)", text(set.getWindow().getDecorView(), R.id.et_login_verifiction_code_time));

        setPassword(set, "abcd1234", "abcd1234", smsCode(phone));
        // A new account goes on to the star guide.
        assertEquals(GuideAddStarActivity.class.getName(), startedClass(set));
        JSONObject user = backend.store.userByToken(prefs().getString("mStarpicAccess_token", ""));
        assertEquals(phone, user.getString("phone"));
        assertEquals("abcd1234", user.getString("password"));
        // After sign-up the saved flags read mSignIn false and auth 1; the defaults given make a
        // missing key fail both checks.
        assertFalse(prefs().getBoolean("mSignIn", true));
        assertEquals(1, prefs().getInt("auth", 0));
    }

    @Test
    public void registerChecksPhonePasswordsAndCode() throws Exception {
        PhoneRegistActivity regist = launch(PhoneRegistActivity.class).get();
        // A malformed number is refused on the device, so the toast is read at once; the
        // registered number below needs a server answer and a wait.
        type(regist, R.id.et_login_phone_regist, "12345678901");
        click(regist, R.id.login_phone_regist_next_button);
        assertEquals("手机号格式不对", toast());
        // 13800000002 is an account the backend already holds.
        type(regist, R.id.et_login_phone_regist, "13800000002");
        click(regist, R.id.login_phone_regist_next_button);
        waitForToast("该手机号已注册，请直接登录");

        String phone = newPhone();
        PhoneRegistSetPasswordActivity set = codeSentTo(phone);
        // The checks come in this order: empty password, too short, mismatch, then the code at the
        // server.
        setPassword(set, "", "", "");
        assertEquals(string(R.string.login_toast_password), toast());
        setPassword(set, "abc", "abc", "");
        assertEquals(string(R.string.login_toast_password_digit), toast());
        setPassword(set, "abcd1234", "abcd4321", "");
        assertEquals(string(R.string.retrieve_again_password), toast());
        setPassword(set, "abcd1234", "abcd1234", "12345");
        waitForToast("验证码错误");

        // once the countdown is over a new code can be had, and the first one no longer works
        String first = smsCode(phone);
        // Moving the main looper's clock 60 seconds ends the countdown, after which the button
        // shows no number and can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", text(set.getWindow().getDecorView(), R.id.et_login_verifiction_code_time));
        click(set, R.id.et_login_verifiction_code_time);
        // Resending replaces the code; the first code is then refused and nobody is logged in.
        waitFor(() -> !first.equals(smsCode(phone)));
        setPassword(set, "abcd1234", "abcd1234", first);
        waitForToast("验证码错误");
        assertFalse(loggedIn());
    }

    @Test
    public void anotherNumberDuringTheCountdownGetsItsOwnCode() throws Exception {
        PhoneRegistActivity regist = launch(PhoneRegistActivity.class).get();
        String first = newPhone(), second = newPhone();
        type(regist, R.id.et_login_phone_regist, first);
        click(regist, R.id.login_phone_regist_next_button);
        PhoneRegistSetPasswordActivity set = build(started(regist));
        assertEquals("重新获取验证码(59)", text(set.getWindow().getDecorView(), R.id.et_login_verifiction_code_time));

        // back on the phone screen while the first code's countdown runs: a different number
        set.finish();
        type(regist, R.id.et_login_phone_regist, second);
        click(regist, R.id.login_phone_regist_next_button);
        assertEquals(second, started(regist).getStringExtra("phoneCode"));
        // The second number gets a code of its own rather than being held back by the first
        // number's countdown.
        assertNotNull("the second number gets a code of its own", smsCode(second));
    }

    @Test
    public void resetForgottenPasswordThenLogIn() throws Exception {
        String phone = newPhone();
        // The account is created directly in the backend with the old password, skipping the
        // screens.
        backend.signUp(phone, "oldpass1", "健忘");
        LoginActivity login = launch(LoginActivity.class).get();
        click(login, R.id.login_retrieve_password_button);
        RetrievePasswordActivity retrieve = next(login);
        type(retrieve, R.id.et_retrieve_password_phone, phone);
        click(retrieve, R.id.retrieve_password_next_button);
        RetrieveResetPasswordActivity reset = build(started(retrieve));
        type(reset, R.id.ett_reset_password, "newpass1");
        type(reset, R.id.et_retrieve_password_confirm, "newpass1");
        type(reset, R.id.et_reset_password_verifiction_code, smsCode(phone));
        click(reset, R.id.retrieve_reset_password_ok_button);
        // A successful reset starts a fresh LoginActivity and toasts 修改成功.
        LoginActivity again = build(started(reset));
        assertEquals("修改成功", toast());

        type(again, R.id.et_login_email, phone);
        type(again, R.id.et_login_password, "newpass1");
        click(again, R.id.login_ok_button);
        // Logging in with the new password stores a token that maps to a user in the backend.
        waitFor(AccountTestBase::loggedIn);
        assertNotNull(backend.store.userByToken(prefs().getString("mStarpicAccess_token", "")));
    }

    @Test
    public void resetChecksPhonePasswordsAndCode() throws Exception {
        RetrievePasswordActivity retrieve = launch(RetrievePasswordActivity.class).get();
        // Ten digits fail the format check on the device.
        type(retrieve, R.id.et_retrieve_password_phone, "1380000000");
        click(retrieve, R.id.retrieve_password_next_button);
        assertEquals("手机号格式不对", toast());
        // A fresh number is well formed but not registered, which only the server can tell.
        type(retrieve, R.id.et_retrieve_password_phone, newPhone());
        click(retrieve, R.id.retrieve_password_next_button);
        waitForToast("该手机号还没有注册");

        // 13800000001 is the seeded user 1, whose password is editor1.
        type(retrieve, R.id.et_retrieve_password_phone, "13800000001");
        click(retrieve, R.id.retrieve_password_next_button);
        RetrieveResetPasswordActivity reset = build(started(retrieve));
        // The same password checks as registration run in the same order, here on one screen whose
        // fields keep their text between clicks.
        click(reset, R.id.retrieve_reset_password_ok_button);
        assertEquals(string(R.string.login_toast_password), toast());
        type(reset, R.id.ett_reset_password, "abcd1234");
        type(reset, R.id.et_retrieve_password_confirm, "abc");
        click(reset, R.id.retrieve_reset_password_ok_button);
        assertEquals(string(R.string.login_toast_password_digit), toast());
        type(reset, R.id.et_retrieve_password_confirm, "abcd4321");
        click(reset, R.id.retrieve_reset_password_ok_button);
        assertEquals(string(R.string.retrieve_again_password), toast());
        type(reset, R.id.et_retrieve_password_confirm, "abcd1234");
        click(reset, R.id.retrieve_reset_password_ok_button);
        // With no code the server refuses, and user 1's password is left as it was.
        waitForToast("请输入验证码");
        assertEquals("editor1", backend.store.find("users", 1).getString("password"));
    }
}
