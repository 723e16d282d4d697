/*
 * Base for the app's Robolectric tests. Before each test it clears the app's static singletons and
 * the shared OkHttp client by reflection, sets the app state on the fresh instance, lets the media
 * player shadow accept any media, and starts StubServer with JSON dated from the current clock;
 * after each test it stops the server. Tests then drive activities through start, type, text and
 * clicks, and keep in step with the server's threads through waitFor, which idles the main looper
 * while polling a condition. login goes through the real login screen, and subclasses may override
 * data to serve other users or orders.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lgm.baseframe.common.http.HttpClientManager;
import com.renrilia.autocharge.activity.LoginActivity;
import com.renrilia.autocharge.database.PushMessageStore;
import com.renrilia.autocharge.notify.AppManager;
import com.renrilia.autocharge.notify.AppStateManager;
import com.renrilia.autocharge.notify.PushManager2;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Starts the server replacement on this machine (the pom's host setting points the app at it)
 * with data relative to now, and gives each test a fresh app: Robolectric keeps the app's static
 * singletons between tests, so they are dropped here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The login that the single user in data() accepts.
     */
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each pair names a class and one of its static fields. Nulling the field makes the next
        // getInstance or getDefault build a fresh object, so no listener, store or activity list
        // carries over from an earlier test.
        for (Object[] f : new Object[][]{{PushManager2.class, "instance"}, {PushMessageStore.class, "helper"},
                {EventBus.class, "defaultInstance"}, {AppManager.class, "instance"}, {AppStateManager.class, "instance"}}) {
            set((Class<?>) f[0], null, (String) f[1]);
        }
        set(HttpClientManager.class, HttpClientManager.getInstance(), "okHttpClient");
        // Runs after the reset, so the state lands on the new instance.
        AppStateManager.getInstance().setState(2);
        // the new-order sound: Robolectric's player needs to know the media it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Started last, once the singletons and the client are reset, so a test's first request
        // goes through a new client.
        server = StubServer.start(data());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Always writes null. The target is null for static fields and the owning instance for the
     * client field.
     */
    private static void set(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, null);
    }

    /** Two vans; the first has undone orders (states 0 and 1) today, one done yesterday, one cancelled two days ago. */
    protected String data() {
        return "{\"users\":[{\"mobileNumber\":\"" + PHONE + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\","
                + "\"userName\":\"张师傅\",\"plate\":\"沪A12345\",\"receive\":1}],\"orders\":["
                + order("A1", 0, 11, 1) + "," + order("A2", 1, 12, 2) + "," + order("D1", 5, 12, 24) + ","
                + order("C1", 4, 12, 48) + "]}";
    }

    protected static String order(String id, int state, int type, int hoursAgo) {
        // Builds one order's JSON. The owner's mobile number ends with 1000 plus the id's hash mod
        // 1000; for example, "A1" hashes to 2064, giving 1064 and the number 13611111064.
        return "{\"orderId\":\"" + id + "\",\"orderState\":" + state + ",\"orderType\":" + type
                + ",\"owner\":\"车主" + id + "\",\"ownerMobile\":\"1361111" + (1000 + id.hashCode() % 1000) + "\","
                + "\"plateNumber\":\"沪A" + id + "\",\"curbattery\":\"20\",\"prebookTime\":\"\",\"orderTime\":\""
                + time(hoursAgo) + "\",\"rushTime\":\"\",\"arrivedTime\":\"\",\"address\":\"上海市" + id + "路\","
                + "\"remark\":\"备注" + id + "\",\"latitude\":31.23,\"longitude\":121.47}";
    }

    protected static String time(int hoursAgo) {
        // Uses the JVM's default time zone; the Locale only picks the symbols. The long literal
        // keeps hoursAgo times 3,600,000 from overflowing an int, so 48 hours gives 172,800,000 ms
        // safely.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
    }

    /** Runs the main looper until the condition holds (answers arrive from the server's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 s budget in real time, because answers arrive on real threads whose pace the
        // looper's clock does not set.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs the callbacks the server's answers have posted to the main thread, so
            // the condition can see their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            // The short sleep lets the server and client threads move on between polls.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // and its first requests are sent.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Returns the controller, so the caller can drive the lifecycle further.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The next activity this one started, skipping the system's own (permission requests). */
    protected static Intent nextStarted(Activity activity) {
        Intent next;
        do {
            // Intents without a component are implicit ones, such as permission requests, and are
            // skipped. The loop stops at the first explicit Intent, or at null once the queue is
            // empty.
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        View view = root.findViewById(id);
        // A missing view fails here with an assertion instead of a cast error.
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    /** Logs in through the login screen; the session cookie is kept as the app keeps it. */
    protected LoginActivity login() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_act_login_phone, PHONE);
        type(login, R.id.et_act_login_password, PASSWORD);
        login.findViewById(R.id.bt_act_login_ok).performClick();
        // The login screen finishes only once the server accepts the login.
        waitFor(login::isFinishing);
        return login;
    }
}
