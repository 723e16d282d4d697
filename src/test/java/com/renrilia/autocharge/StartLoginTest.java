/*
 * Tests starting, logging in and password reset against the inherited server. splashTarget() pins
 * SplashActivity's delay between 1900 and 2100 ms and returns the class the splash opens, which
 * depends on whether a session exists. The login tests type into the form, click the button and
 * compare the latest toast or the next started activity. Field checks are asserted right after the
 * click, so they must toast before any request, while wrong or unreachable credentials are awaited
 * with waitFor. The reset test takes the code the server recorded for the phone and types it into
 * the reset form of the same LoginActivity.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.renrilia.autocharge.activity.LoginActivity;
import com.renrilia.autocharge.activity.MainActivity;
import com.renrilia.autocharge.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: start, log in, reset a forgotten password; and the checks of the login screen. */
public class StartLoginTest extends AppTestBase {

    /**
     * Nothing is started at 1900 ms but something is by 2100 ms; if nothing has started by then,
     * getComponent() on the null intent throws NullPointerException.
     */
    private String splashTarget() {
        SplashActivity splash = start(SplashActivity.class);
        advance(1900);
        assertNull(nextStarted(splash));
        advance(200);
        return nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void startWithoutSessionOpensLogin() {
        // A fresh test has no session, so the splash opens the login screen.
        assertEquals(LoginActivity.class.getName(), splashTarget());
        // left within the two seconds: nothing opens after it
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        advance(1000);
        left.pause().stop().destroy();
        advance(2000);
        assertNull(nextStarted(left.get()));
    }

    @Test
    public void loginStoresUserAndSessionSurvivesRestart() throws Exception {
        LoginActivity login = login();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("张师傅", login.getLoginString("username", null));
        assertEquals("沪A12345", login.getUserString("plate", null));
        // the next start finds the session cookie and goes straight to the main screen
        assertEquals(MainActivity.class.getName(), splashTarget());
    }

    @Test
    public void loginFieldsAreCheckedBeforeAnyRequest() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Each row holds the phone, the password and the expected toast; the order tests the empty
        // phone first, then its format, then the empty password.
        String[][] cases = {{"", "x", "请输入手机号"}, {"12345", "x", "手机号格式不正确"}, {PHONE, "", "请输入密码"}};
        for (String[] c : cases) {
            type(login, R.id.et_act_login_phone, c[0]);
            type(login, R.id.et_act_login_password, c[1]);
            login.findViewById(R.id.bt_act_login_ok).performClick();
            // Compared right after the click with no wait, so each check must toast before any
            // request goes out.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The phone field still holds PHONE from the last row, so only the password is changed
        // here.
        type(login, R.id.et_act_login_password, "wrong1");
        login.findViewById(R.id.bt_act_login_ok).performClick();
        // A wrong password reaches the server, so its toast comes later and is awaited.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login starts no activity.
        assertNull(nextStarted(login));
    }

    @Test
    public void loginWithTheServerStoppedToastsNetworkError() throws Exception {
        // Stopping the server first makes the login request fail to connect.
        server.stop();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_act_login_phone, PHONE);
        type(login, R.id.et_act_login_password, PASSWORD);
        login.findViewById(R.id.bt_act_login_ok).performClick();
        waitFor(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetPasswordWithTheTextedCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The forget link switches to the reset form inside the same LoginActivity.
        login.findViewById(R.id.tv_act_login_forget).performClick();
        type(login, R.id.et_act_reset_phone, PHONE);
        login.findViewById(R.id.bt_act_reset_getcode).performClick();
        // Waits until server.lastCode(PHONE) gives a code, then types that code into the reset
        // form.
        waitFor(() -> server.lastCode(PHONE) != null);
        type(login, R.id.et_act_reset_code, server.lastCode(PHONE));
        type(login, R.id.et_act_reset_newpw, "abc12345");
        type(login, R.id.et_act_reset_confirmpw, "abc12345");
        login.findViewById(R.id.bt_act_reset_ok).performClick();
        waitFor(() -> "密码重置成功,请登录".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset brings the login form back into view.
        assertTrue(login.findViewById(R.id.ll_act_login_form).isShown());
        // the new password logs in
        type(login, R.id.et_act_login_phone, PHONE);
        type(login, R.id.et_act_login_password, "abc12345");
        login.findViewById(R.id.bt_act_login_ok).performClick();
        // Finishing the login screen is taken as the sign that the new password was accepted.
        waitFor(login::isFinishing);
    }

    @Test
    public void resetFieldsAreChecked() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.tv_act_login_forget).performClick();
        // Each row fills one more field, so the earlier checks pass and only the next one fails.
        // The one-digit code "1" gets past the code check, and the last row has matching passwords
        // of only 3 characters, so it reaches the length check.
        String[][] cases = {{"1", "", "", "", "手机号码格式错误"}, {PHONE, "", "", "", "请输入验证码"},
                {PHONE, "1", "", "", "请输入新密码"}, {PHONE, "1", "a", "", "请确认新密码"},
                {PHONE, "1", "abc123", "abc124", "两次新密码输入不一致"},
                {PHONE, "1", "abc", "abc", "密码格式错误,请输入6-15位数字或字母的密码"}};
        for (String[] c : cases) {
            type(login, R.id.et_act_reset_phone, c[0]);
            type(login, R.id.et_act_reset_code, c[1]);
            type(login, R.id.et_act_reset_newpw, c[2]);
            type(login, R.id.et_act_reset_confirmpw, c[3]);
            login.findViewById(R.id.bt_act_reset_ok).performClick();
            // Checked at once, so none of these cases may wait for a request.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
    }
}
