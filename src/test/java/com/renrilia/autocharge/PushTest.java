/*
 * Tests how push messages reach the app. push() sends the broadcast the push SDK would, with a
 * JSON payload of msgId, type and content, and drains the main looper so the receiver's work runs
 * at once. Type 3 reloads the open undone list and posts a note; types 2, 4, 5 and 6 post EventBus
 * events and notes; other types do nothing; a repeated msgId is dropped. Between pushes,
 * completeElsewhere leaves the shown rows unchanged, so a count that changes after a push shows
 * the list was reloaded.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrilia.autocharge.activity.MainActivity;
import com.renrilia.autocharge.activity.OrderManageActivity;
import com.renrilia.autocharge.activity.SettingActivity;
import com.renrilia.autocharge.activity.fragment.UndoneOrderFragment;
import com.renrilia.autocharge.activity.fragment.OrderFrag;
import com.renrilia.autocharge.notify.Models;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 17: push messages through GetuiReceiver and PushManager2. */
public class PushTest extends OrderTestBase {

    /** Delivers a message as the push SDK does: a broadcast with action 10001 and the JSON payload. */
    private static void push(String msgId, int type, String content) {
        // The content is placed in the JSON without escaping, so it must hold no quote or
        // backslash.
        String json = "{\"msgId\":\"" + msgId + "\",\"type\":" + type + ",\"content\":\"" + content + "\"}";
        // Sent only to the app's own package; the extras carry the action code, a task id, the
        // message id and the payload bytes.
        Intent intent = new Intent(com.igexin.sdk.PushManager.ACTION_MESSAGE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("action", 10001).putExtra("taskid", "t-" + msgId).putExtra("messageid", msgId)
                .putExtra("payload", json.getBytes());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper runs the receiver and anything it posts before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The rows of the open order list. */
    private static int rows(MainActivity main) {
        // Counts the adapter's items in the order tab's list.
        return find(fragment(main, OrderFrag.class), RecyclerView.class).getAdapter().getItemCount();
    }

    @Test
    public void newOrderPushRefreshesListAndNotifiesOnce() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        MainScreenTest.clickTab(main, 1);
        MainScreenTest.settle();
        // Two rows; completing A2 elsewhere leaves them as shown.
        assertEquals(2, rows(main));  // A1 and A2
        MainScreenTest.completeElsewhere("A2");
        assertEquals(2, rows(main));

        push("m1", 3, "N1");
        MainScreenTest.settle();
        // The type 3 push reloads, leaving only A1, and one note names N1 from the content.
        assertEquals(1, rows(main));  // reloaded
        assertEquals(Arrays.asList("您有一条新工单,工单号为N1"), MainScreenTest.notes());

        MainScreenTest.completeElsewhere("A1");
        // Same msgId m1: although A1 is now completed elsewhere, the list keeps its row and no
        // second note appears.
        push("m1", 3, "N1");  // the same message again is dropped
        MainScreenTest.settle();
        assertEquals(1, rows(main));
        assertEquals(1, MainScreenTest.notes().size());
    }

    /** Order management left through 设置 and reopened by its back: only the open screen hears the push. */
    @Test
    public void newOrderPushAfterOrderManagementWasClosed() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        ActivityController<OrderManageActivity> closed = openManage(main);
        // Tapping 设置 finishes the management screen. It is then destroyed, and back from settings
        // starts a new one, whose undone list is the one checked.
        closed.get().findViewById(R.id.txt_r).performClick();  // 设置
        assertTrue(closed.get().isFinishing());
        SettingActivity settings = start(SettingActivity.class, nextStarted(closed.get())).get();
        closed.pause().stop().destroy();
        settings.onBackPressed();
        View undone = fragment(start(OrderManageActivity.class, nextStarted(settings)).get(), UndoneOrderFragment.class);
        MainScreenTest.settle();
        MainScreenTest.completeElsewhere("A2");

        push("m1", 3, "A1");
        MainScreenTest.settle();
        // Only the open screen's list reloads: A2, done elsewhere, is gone.
        assertEquals(Arrays.asList("A1"), ids(undone, R.id.order_id_view));  // reloaded
        assertTrue(MainScreenTest.notes().contains("您有一条新工单,工单号为A1"));
    }

    /** Rule: a new order reloads the first page of undone orders in place of what was loaded. */
    @Test
    public void newOrderPushAfterLoadingMoreShowsTheFirstPageOnce() throws Exception {
        // Fourteen undone orders: a page of ten, then four more after scrolling to the end.
        moreOrders("U", 0, 12);  // with A1 and A2, 14 undone
        login();
        View undone = fragment(openManage(start(MainActivity.class)).get(), UndoneOrderFragment.class);
        RecyclerView list = find(undone, RecyclerView.class);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100_000);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        push("m1", 3, "U12");
        MainScreenTest.settle();
        // After the push the list holds the first ten again rather than fourteen or more.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /**
     * Collects each event it receives as text, in arrival order.
     */
    public static class Events {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(Models.IntRef event) {
            seen.add("IntRef " + event.value);
        }

        @Subscribe
        public void on(Models.ReceiveOrderStateChange event) {
            seen.add("ReceiveOrderStateChange");
        }
    }

    @Test
    public void statusTypesPostEventsAndNotify() {
        Events events = new Events();
        // Registered on the default bus before any push is sent.
        EventBus.getDefault().register(events);
        push("s2", 2, "工单X2状态已改变");
        push("s4", 4, "接单状态已改变");
        push("s5", 5, "X5");
        push("s6", 6, "X6");
        // Types 2, 5 and 6 post an IntRef carrying the type, type 4 posts ReceiveOrderStateChange,
        // type 9 posts nothing.
        push("s9", 9, "X9");  // an unknown type does nothing
        assertEquals(Arrays.asList("IntRef 2", "ReceiveOrderStateChange", "IntRef 5", "IntRef 6"), events.seen);
        List<String> notes = MainScreenTest.notes();
        // Both note lists are sorted, so only their content is compared: types 2 and 4 show the
        // content as given, 5 and 6 put it into a sentence with the order number.
        notes.sort(null);
        List<String> expected = new ArrayList<>(Arrays.asList("工单X2状态已改变", "接单状态已改变",
                "工单号为X5已被后台完成", "工单号为X6已被取消"));
        expected.sort(null);
        assertEquals(expected, notes);
    }
}
