package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.LoginUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Change password, bind a phone number, log out: all from the settings screen. */
public class AccountSettingsTest extends AccountTestBase {

    /**
     * Fills old, new and confirm in that order, then taps OK; the outcome shows only as a toast or
     * a started activity, so callers check those afterwards.
     */
    private static void passwords(PasswordUpdateActivity update, String old, String fresh, String again) {
        type(update, R.id.et_update_old_password, old);
        type(update, R.id.ett_update_new_password, fresh);
        type(update, R.id.et_update_password_confirm_new, again);
        click(update, R.id.update_password_ok_button);
    }

    /** Signs in an account without a phone, as the third-party sign-ins make them. */
    private static long loginWithoutPhone() throws Exception {
        JSONObject answer = backend.signUp(null, null, "无手机");
        LoginUtils.getInstance().doLogin(new org.json.JSONObject(answer.toJSONString()));
        return answer.getJSONObject("user").getLongValue("uid");
    }

    @Test
    public void changePassword() throws Exception {
        long uid = loginNewUser("改密码").getLongValue("uid");
        SettingActivity setting = launch(SettingActivity.class).get();
        click(setting, R.id.id_setting_password_rl);
        PasswordUpdateActivity update = next(setting);
        // The first try uses a wrong old password and only toasts; the second uses secret1, which
        // the test treats as the sign-in's current password, and goes through.
        passwords(update, "secret9", "newpass2", "newpass2");
        // waitForToast clears the toast record first, so an earlier toast cannot end the wait.
        waitForToast("原密码错误");

        passwords(update, "secret1", "newpass2", "newpass2");
        // On success the login screen starts with a cleared task, the user is signed out and the
        // settings screen finishes; the backend row then holds the new password as typed.
        Intent login = started(update);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertEquals("密码修改成功", toast());
        assertFalse(loggedIn());
        assertTrue(setting.isFinishing());
        assertEquals("newpass2", backend.store.find("users", uid).getString("password"));
    }

    @Test
    public void changePasswordChecksTheFields() throws Exception {
        loginNewUser("改密码");
        PasswordUpdateActivity update = launch(PasswordUpdateActivity.class).get();
        // Each bad input is checked right after the tap without waiting: all empty, a
        // three-character new password, then a confirm that differs. Each gives its own resource
        // toast and no next screen.
        passwords(update, "", "", "");
        assertEquals(string(R.string.login_toast_password), toast());
        passwords(update, "secret1", "abc", "abc");
        assertEquals(string(R.string.login_toast_password_digit), toast());
        passwords(update, "secret1", "newpass2", "newpass3");
        assertEquals(string(R.string.retrieve_again_password), toast());
        assertEquals(null, shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void bindPhone() throws Exception {
        long uid = loginWithoutPhone();
        SettingActivity setting = launch(SettingActivity.class).get();
        click(setting, R.id.id_setting_account_rl);
        AccountBindingPhoneActivity account = next(setting);
        assertEquals("绑定手机号", text(account.getWindow().getDecorView(), R.id.id_account_binding_phone_tv));
        click(account, R.id.id_account_binding_button);
        // The binding screen is started for a result; build creates the activity named in that
        // intent, so its result can later be fed back to the account screen by receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(AccountBindingPhoneActivity.REQUSET, request.requestCode);
        AccountBindingActivity binding = build(request.intent);

        String phone = newPhone();
        type(binding, R.id.ett_account_binding, phone);
        click(binding, R.id.et_account_verifiction_code_time);
        // smsCode takes the six-digit code from the latest logged message to that phone.
        waitFor(() -> smsCode(phone) != null);
        type(binding, R.id.et_account_verifiction_code, smsCode(phone));
        click(binding, R.id.account_ok_button);
        waitFor(binding::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        // Handing the binding screen's result back is what makes the account screen show the new
        // phone.
        shadowOf(account).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(binding).getResultIntent());
        assertEquals(phone, text(account.getWindow().getDecorView(), R.id.id_account_binding_phone_tv));
        assertEquals(phone, prefs().getString("mStarpicPhone", ""));
        assertEquals(4, prefs().getInt("bindStatus", 0));
        assertEquals(phone, backend.store.find("users", uid).getString("phone"));
    }

    @Test
    public void bindPhoneChecksPhoneAndCode() throws Exception {
        loginWithoutPhone();
        AccountBindingActivity binding = launch(AccountBindingActivity.class).get();
        click(binding, R.id.et_account_verifiction_code_time);
        assertEquals("手机号不能为空", toast());
        click(binding, R.id.account_ok_button);
        assertEquals("手机号不能为空", toast());

        String phone = newPhone();
        type(binding, R.id.ett_account_binding, phone);
        click(binding, R.id.et_account_verifiction_code_time);
        waitFor(() -> smsCode(phone) != null);
        click(binding, R.id.account_ok_button);
        assertEquals("验证码不为空", toast());
        // After pending requests finish, the toast is still the empty-code one, which shows no
        // bind request went out without a code.
        finishRequests();
        waitFor(() -> true);
        assertEquals("no bind request without a code", "验证码不为空", toast());
        type(binding, R.id.et_account_verifiction_code, "12345");
        click(binding, R.id.account_ok_button);
        waitForToast("验证码错误");
        // a phone another account has
        type(binding, R.id.ett_account_binding, "13800000002");
        click(binding, R.id.account_ok_button);
        waitForToast("该手机号已绑定其他账号");
        assertFalse(binding.isFinishing());
    }

    @Test
    public void logOut() throws Exception {
        loginNewUser("要退出");
        SettingActivity setting = launch(SettingActivity.class).get();
        click(setting, R.id.id_setting_quit_bn);
        // Tapping the dialog's right button confirms the log out.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("退出登录", text(confirm.getWindow().getDecorView(), R.id.title_tip_tv));
        confirm.findViewById(R.id.share_dlg_btn_right).performClick();
        assertFalse(loggedIn());
        Intent home = started(setting);
        assertEquals(LoginHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(setting.isFinishing());
    }
}
