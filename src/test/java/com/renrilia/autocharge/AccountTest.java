/*
 * Drives the account screens end to end against the stub server that AppTestBase starts. It covers
 * the Mine tab's receive-order switch and logout, the settings screen's back navigation, logout
 * tip sound and switch, and the change-password form's local checks and the server's answer. Each
 * test logs in first, starts activities through Robolectric, then clicks views and waits on
 * toasts, dialogs or the next started activity. The private helpers find the topmost showing
 * alert, read which image resource an ImageView holds, click and then run the looper, and ask
 * where the splash screen leads so a test can confirm the session is gone.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrilia.autocharge.activity.LoginActivity;
import com.renrilia.autocharge.activity.MainActivity;
import com.renrilia.autocharge.activity.ModifyPasswordActivity;
import com.renrilia.autocharge.activity.OrderHistoryAct;
import com.renrilia.autocharge.activity.OrderManageActivity;
import com.renrilia.autocharge.activity.SettingActivity;
import com.renrilia.autocharge.activity.SplashActivity;

import com.renrilia.autocharge.notify.Models;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 9, 10 and 12: the Mine tab, the settings screen, changing the password; and its checks. */
public class AccountTest extends AppTestBase {

    /**
     * Walks the shown dialogs from newest to oldest, since ShadowDialog lists every dialog ever
     * shown and older ones may be closed. The first AlertDialog still showing is the one a test
     * answers. If none is showing, the test fails.
     */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        throw new AssertionError("no dialog");
    }

    private static int image(ImageView view) {
        // Compares by the resource id the drawable was created from, so a test can tell the on and
        // off mipmaps apart by id alone.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Clicks as a user would: the next click comes after the looper has run (ButterKnife debounces). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Zero advances no time but runs every task already due, so the click's effects are done
        // before the caller reads anything.
        advance(0);
    }

    private static String started(Activity activity) {
        // If nothing was started, nextStarted gives null and this call fails on it, which fails
        // the test too.
        return nextStarted(activity).getComponent().getClassName();
    }

    private String splashTarget() {
        SplashActivity splash = start(SplashActivity.class);
        // Runs the clock 2.1 s so the splash screen's delayed start has happened; the screen it
        // picks tells whether the app still counts as logged in.
        advance(2100);
        return started(splash);
    }

    @Test
    public void mineTabTurnsReceivingOffWithAReasonAndLogsOut() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals("我的", text(main.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("沪A12345", text(main.getWindow().getDecorView(), R.id.tv_fram_mine_plate));
        assertEquals("张师傅", text(main.getWindow().getDecorView(), R.id.tv_fram_mine_phonenum));
        ImageView receive = main.findViewById(R.id.switch_fram_mine_receive_order);
        waitFor(() -> image(receive) == R.mipmap.on);  // the server's state; nothing is stored yet
        receive.performClick();
        // The reason sheet is the latest dialog, and its list fills later, so the test waits until
        // all five reasons are in it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView reasons = sheet.findViewById(R.id.popview_listview);
        waitFor(() -> reasons.getAdapter().getCount() == 5);
        // Picking the reason at position 1 closes the sheet and brings up a confirming alert.
        reasons.performItemClick(null, 1, 1);
        assertFalse(sheet.isShowing());
        // Confirming sends the off state to the server; its answer brings the toast and the
        // switch's off image.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "拒绝接收新工单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.off, image(receive));
        // a new main screen asks the server, which now says 0 (its title tells as the switch does)
        MainActivity again = start(MainActivity.class);
        waitFor(() -> "接单已关闭".equals(text(again.getWindow().getDecorView(), R.id.txt_left)));
        assertEquals(R.mipmap.off, image(again.findViewById(R.id.switch_fram_mine_receive_order)));

        // Each click leaves its Intent in the shadow's queue, and started() reads them back in the
        // order they were made.
        click(again, R.id.tv_fram_mine_order_history);
        assertEquals(OrderHistoryAct.class.getName(), started(again));
        click(again, R.id.tv_fram_mine_modify_pwd);
        assertEquals(ModifyPasswordActivity.class.getName(), started(again));
        click(again, R.id.tv_fram_mine_logout);
        // Confirms logout; the toast comes from the server's answer, so the test waits for it
        // before checking the next screen.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "退出登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), started(again));
        // After logout the splash screen also leads to login, which shows the stored session was
        // cleared.
        assertEquals(LoginActivity.class.getName(), splashTarget());
    }

    @Test
    public void settingsLogOutAndGoBackToOrderManagement() throws Exception {
        login();
        // the tip sound's player, held to a real player's states
        final ShadowMediaPlayer[] tip = new ShadowMediaPlayer[1];
        // The listener is set before the settings screen creates its player, so it catches that
        // player. EMULATE makes calls made in a wrong state fail as a real player would, instead
        // of being ignored.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            tip[0] = shadow;
        });
        SettingActivity setting = start(SettingActivity.class);
        assertEquals("沪A12345", text(setting.getWindow().getDecorView(), R.id.tv_act_set_plate));
        // Going back from settings opens order management and finishes settings.
        setting.onBackPressed();
        assertEquals(OrderManageActivity.class.getName(), started(setting));
        assertTrue(setting.isFinishing());

        SettingActivity again = start(SettingActivity.class);
        click(again, R.id.tv_act_set_modify_pwd);
        assertEquals(ModifyPasswordActivity.class.getName(), started(again));
        // asking to log out plays the tip (the van has orders); asked again, it plays again
        click(again, R.id.logout);
        // The negative button cancels the logout, yet the tip has still been started.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> tip[0].getState() == ShadowMediaPlayer.State.STARTED);
        // The player completes on the looper's clock, so advancing time, rather than waiting, is
        // what moves it to PLAYBACK_COMPLETED.
        advance(2000);  // played to its end
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, tip[0].getState());
        click(again, R.id.logout);
        // The second ask must start the same player again from its completed state.
        waitFor(() -> tip[0].getState() == ShadowMediaPlayer.State.STARTED);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout waits on a server answer, so finishing is polled rather than asserted at once.
        waitFor(again::isFinishing);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(again));
        assertEquals(LoginActivity.class.getName(), splashTarget());
    }

    /** Rule: the switch follows the server's state when told it changed, and a tap starts from there. */
    @Test
    public void settingsSwitchStartsFromTheServersState() throws Exception {
        login();  // nothing stored: off; the server says on
        SettingActivity setting = start(SettingActivity.class);
        ImageView receive = setting.findViewById(R.id.switch_act_set_receive_order);
        // Before any event the switch shows the stored state, which is off.
        assertEquals(R.mipmap.off, image(receive));
        // Posting the change event makes the screen fetch the server's state, which data() sets to
        // on.
        EventBus.getDefault().post(new Models.ReceiveOrderStateChange());
        waitFor(() -> image(receive) == R.mipmap.on);
        receive.performClick();  // turning off asks a reason first
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.popview_listview) != null);
    }

    /**
     * Sets all four fields before pressing OK, so each case in a table starts from wholly new
     * values rather than leftovers.
     */
    private void fillPassword(Activity act, String phone, String old, String fresh, String confirm) {
        type(act, R.id.et_act_modifypw_phone, phone);
        type(act, R.id.et_act_modifypw_oldpw, old);
        type(act, R.id.et_act_modifypw_newpw, fresh);
        type(act, R.id.et_act_modifypw_confirmpw, confirm);
        act.findViewById(R.id.bt_act_modifypw_ok).performClick();
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        login();
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
        // The new password differs from PASSWORD and is long enough, so every local check passes
        // and the request is sent.
        fillPassword(modify, PHONE, PASSWORD, "abc12345", "abc12345");
        waitFor(modify::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // A successful change finishes the screen and sends the user to log in again.
        assertEquals(LoginActivity.class.getName(), started(modify));
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_act_login_phone, PHONE);
        type(login, R.id.et_act_login_password, "abc12345");
        login.findViewById(R.id.bt_act_login_ok).performClick();
        // Login finishing shows the stub server kept the new password.
        waitFor(login::isFinishing);
    }

    @Test
    public void changePasswordFieldsAreChecked() throws Exception {
        login();
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
        // Each row holds phone, old, new, confirm and the expected latest toast. The rows follow
        // the order of the checks, each row fixing the fault the row before it tripped.
        String[][] cases = {{"", "", "", "", "电话号码为空"}, {"12345", "", "", "", "电话号码格式错误"},
                {PHONE, "12345", "", "", "原始密码格式错误,请核对!"},
                {PHONE, PASSWORD, "abc", "abc", "确定密码格式错误,请核对!"},
                {PHONE, PASSWORD, "abc123", "abc124", "两次新密码输入不一致,请核对!"},
                {PHONE, PASSWORD, PASSWORD, PASSWORD, "新密码与旧密码一致!"}};
        for (String[] c : cases) {
            // The same activity is reused, since a failed check leaves it open.
            fillPassword(modify, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(ShadowToast.showedToast("新密码格式错误,请核对!"));  // told before the confirmation's fault
        // only letters and digits get into the password fields
        type(modify, R.id.et_act_modifypw_oldpw, "a b-c_1!2");
        // The filter drops the space, hyphen, underscore and '!' from "a b-c_1!2", which leaves
        // "abc12".
        assertEquals("abc12", text(modify.getWindow().getDecorView(), R.id.et_act_modifypw_oldpw));
        // the server refuses a wrong old password
        fillPassword(modify, PHONE, "654321", "abc12345", "abc12345");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
    }
}
