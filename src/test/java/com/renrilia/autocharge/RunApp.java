/*
 * Drives the app end to end under Robolectric against StubServer. run() builds the launcher
 * activity, then idles the main looper in 100 ms steps and polls the current screen's shadow for
 * the next started intent, building each new activity in turn. save() renders the decor view to a
 * PNG and uses the recursive collectTexts() to print the visible texts. The step counter restarts
 * on every new screen, so the run ends after 50 quiet steps (5 s of virtual time) on the last one.
 * The server is stopped in finally even when a step throws.
 */
package com.renrilia.autocharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilia.autocharge.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StubServer;

/**
 * The README's start command: starts the server replacement and plays the host's part for the
 * app, as Android would: launches SplashActivity, advances the clock, starts each activity that
 * the app asks for, saves a PNG of each screen under target/screens and prints its texts, until a
 * screen waits for the user. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The server's data file comes from the system property "data"; when that is unset,
        // stubs/server/data.json is used.
        StubServer server = StubServer.start(new File(System.getProperty("data", "stubs/server/data.json")));
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() takes the activity through create, start, resume and visible, so it is on
            // screen before the first save.
            Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            int shot = 0;
            save(screen, ++shot);
            // Advance the clock in steps; a screen that starts no other within 5 s waits for the user.
            for (int quiet = 0; quiet < 50; quiet++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // idleFor only moves the virtual clock; the real sleep gives wall time to work on
                // other threads, such as requests to the server.
                Thread.sleep(20);
                // Only the current screen's queue is read, and one intent per step, so an intent
                // started by a screen already left behind is never followed.
                Intent next = shadowOf(screen).getNextStartedActivity();
                // An intent with no component is an implicit one for the system; it is printed but
                // not followed, and it doesn't restart the quiet count.
                if (next != null && next.getComponent() == null) {
                    System.out.println("== system: " + next.getAction()); // e.g. the permission request
                } else if (next != null) {
                    // asSubclass throws ClassCastException if the named class isn't an Activity,
                    // which ends the run through finally.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().get();
                    quiet = 0;
                    // The extra 500 ms lets the new screen run its posted work before it is drawn.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    save(screen, ++shot);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void save(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, so the decor
        // view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Shot 1 of SplashActivity, for example, goes to target/screens/1-SplashActivity.png; a
        // later run with the same numbers overwrites it.
        File file = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + "):" + texts);
    }

    /**
     * Walks the tree depth first in drawing order; the early return for a hidden or gone view also
     * skips its whole subtree. EditTexts and Buttons are TextViews too, so typed input and button
     * labels appear, each as " [text]".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
