/*
 * Tests the main screen's tabs and title radio filter, the minute check for new orders while push
 * is off, the double-back exit, the server's not-logged-in answer, and the upload of crash logs
 * found on storage. The static helpers are shared with other tests. clickTab presses a tab,
 * completeElsewhere changes an order's state with a request of its own, settle waits for the
 * shared OkHttp client to go idle and then runs the main looper, and notes reads the texts of
 * posted notifications.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.igexin.sdk.PushManager;
import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpClientManager;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.activity.LoginActivity;
import com.renrilia.autocharge.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;

/** Job 4 (main screen), job 18 (crash-log upload) and the not-logged-in answer. */
public class MainScreenTest extends AppTestBase {


    /**
     * The tab layout's first child is its strip of tabs, and position 0 is the first tab.
     */
    static void clickTab(Activity main, int position) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(position).performClick();
    }

    /** The back office completes an order (a request with the driver's session, as another client makes it). */
    static void completeElsewhere(String orderId) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("orderId", orderId);
        p.put("status", 5);
        final boolean[] done = {false};
        // Goes through the app's own request utility, so the logged-in session goes along. Status
        // 5 is the state data() gives a done order.
        RequestUtil.url("http://203.0.113.10:4711/app/order/changeState")
                .params(Collections.singletonMap("params", p))
                .requestType(HttpUtil.RequestBodyType.JSON)
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String data, Object extra) {
                        // Only success sets the flag; on failure waitFor runs out of time and
                        // fails the test.
                        done[0] = true;
                    }
                }).post();
        waitFor(() -> done[0]);
    }

    /** Waits until no request is under way and its answer has been handled on the main thread. */
    static void settle() throws Exception {
        // The client is private, so it is read by reflection to get the dispatcher that every app
        // request goes through.
        Field field = HttpClientManager.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        Dispatcher d = ((OkHttpClient) field.get(HttpClientManager.getInstance())).dispatcher();
        // Both counts must be zero: a queued call has not started yet, so checking the running
        // count alone could read zero too early.
        waitFor(() -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
        // One more idle runs the callbacks that the last finished call posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the notifications shown. */
    static List<String> notes() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    @Test
    public void tabsFilterOrderCheckAndBackTwice() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.view_pager);
        View radios = main.findViewById(R.id.title_radiogp);
        assertEquals(0, pager.getCurrentItem());
        clickTab(main, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, radios.getVisibility());
        ((RadioGroup) radios).check(((RadioGroup) radios).getChildAt(1).getId());
        // Radio child 1 maps to page 3, not 2, because page 2 is the Mine tab.
        assertEquals(3, pager.getCurrentItem());  // the finished orders
        ((RadioGroup) radios).check(R.id.title_radiobt_unprocess);
        assertEquals(1, pager.getCurrentItem());
        clickTab(main, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("我的", text(main.getWindow().getDecorView(), R.id.txt_title));
        assertEquals(View.GONE, radios.getVisibility());

        // with push off, each minute's check tells of one undone order not seen before (A1, then A2), then none
        for (int i = 0; i < 3; i++) {
            // Push is stopped before each minute so the app falls back on its own check; the
            // assertion after the loop shows the app turns push back on.
            PushManager.getInstance().stopService(main);
            advance(60_000);
            settle();
        }
        // Two notes, for A1 and then A2; the third minute finds no unseen undone order and adds
        // none.
        assertEquals(Arrays.asList("您有新工单", "您有新工单"), notes());
        assertTrue(PushManager.getInstance().isPushTurnedOn(main));

        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 2.1 s is past the 2 s window for a second press.
        advance(2100);
        main.onBackPressed();  // more than 2 s later the next press is a first one again
        assertFalse(main.isFinishing());
        // This press comes within the window of the one before, so the screen finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void requestWithoutSessionSendsToLogin() throws Exception {
        // No login has happened, so the first request goes without a session.
        MainActivity main = start(MainActivity.class);
        waitFor(() -> "账号未登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void crashLogsAreUploadedAndRemoved() throws Exception {
        File sdcard = new File("/sdcard");
        // Remembered so the finally block removes /sdcard only if this test created it.
        boolean madeSdcard = !sdcard.exists();
        File dir = new File(sdcard, "autochargecrash");
        File log = new File(dir, "crash-1.log");
        // A random suffix makes the content unique, so the upload can be found by its content
        // among any other files in the upload directory.
        String content = "java.lang.IllegalStateException: 测试 " + UUID.randomUUID();
        try {
            assertTrue(dir.mkdirs() || dir.isDirectory());
            try (FileWriter out = new FileWriter(log)) {
                out.write(content);
            }
            login();
            start(MainActivity.class);
            // The app deletes the log once it has been uploaded, so its disappearance is the
            // signal to check the server.
            waitFor(() -> !log.exists());
            File stored = null;
            for (File f : server.uploadDir().listFiles())
                if (new String(Files.readAllBytes(f.toPath()), "UTF-8").equals(content)) stored = f;
            // The stored copy is deleted so later runs do not find it.
            assertTrue("upload stored", stored != null && stored.delete());
        } finally {
            log.delete();
            dir.delete();
            if (madeSdcard) sdcard.delete();
        }
    }
}
