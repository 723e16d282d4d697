/*
 * Shared helpers for the order screen tests, on top of AppTestBase: a fixed GPS fix, extra server
 * orders, finding fragments and views by type, reading list rows by scrolling, and working the
 * last shown dialog. A list is read by scrolling each adapter position into view and advancing
 * time so that row is bound, which lets tests check rows far below the screen. Dialog helpers
 * always act on the most recent dialog and advance time after acting, so its result is posted
 * before the next step.
 */
package com.renrilia.autocharge;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renrilia.autocharge.activity.MainActivity;
import com.renrilia.autocharge.activity.OrderManageActivity;
import com.renrilia.autocharge.models.Order;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Helpers for the order screens: a location fix, list rows, dialogs. */
public abstract class OrderTestBase extends AppTestBase {

    protected static void locationFix() {
        // The permission is granted first so the app may read the location; the last known GPS fix
        // 31.20, 121.40 is the van position the map tests expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.20);
        fix.setLongitude(121.40);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Restarts the server with this class's data and count more orders of the state, 3 hours old and older; returns the data. */
    protected String moreOrders(String prefix, int state, int count) throws Exception {
        StringBuilder more = new StringBuilder();
        // Order i is built with i + 2, so prefix E gives E1 with 3, E2 with 4, and so on.
        for (int i = 1; i <= count; i++) more.append(',').append(order(prefix + i, state, 11, i + 2));
        // data() is the running test class's, overrides included; its last two characters, closing
        // the orders array and the object, are cut and added back after the new orders.
        String base = data(), data = base.substring(0, base.length() - 2) + more + "]}";
        server.stop();
        // The new server knows no session, so callers log in after this, as the tests do.
        server = StubServer.start(data);
        return data;
    }

    /** An order as the server answers it. */
    protected static Order parse(String json) {
        return JSON.parseObject(json, Order.class);
    }

    protected static View fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first current fragment of the type; if none matches, the test
        // fails with the type's name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parent before children; returns the first view of the type, or null when
        // the tree holds none.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Scrolls through the list under root: the order ids it shows top to bottom, or the row showing stopAt. */
    private static Object scan(View root, int idView, String stopAt) {
        RecyclerView list = find(root, RecyclerView.class);
        List<String> ids = new ArrayList<>();
        // The item count is read on every pass, so a list that grows during the scan is followed
        // to its new end.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to the position and advancing 20 ms lets the list lay out and bind that
            // row; only a bound row has a holder.
            list.scrollToPosition(i);
            advance(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {  // an answer changed the list under the scan: again, once laid out
                ids.clear();
                // -1 becomes 0 after the loop's increment, so the scan restarts from the top with
                // an empty id list.
                i = -1;
                continue;
            }
            View row = holder.itemView;
            // With stopAt null, equals never matches, so the whole list is collected.
            if (text(row, idView).equals(stopAt)) return row;
            ids.add(text(row, idView));
        }
        // A missing row fails the test instead of returning the partial id list.
        if (stopAt != null) throw new AssertionError("no row " + stopAt);
        return ids;
    }

    @SuppressWarnings("unchecked")
    protected static List<String> ids(View root, int idView) {
        return (List<String>) scan(root, idView, null);
    }

    protected static View row(View root, int idView, String orderId) {
        return (View) scan(root, idView, orderId);
    }

    protected static Dialog dialog() {
        // Advancing first lets a dialog opened by the previous click show before the latest one is
        // looked up.
        advance(20);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirm() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(20);
    }

    /** Picks an entry of the list dialog shown last. */
    protected static void pick(int position) {
        Dialog dialog = dialog();
        // AlertDialog lists come from getListView; other dialogs are searched for their first
        // ListView. The entry at the position must already be laid out, as its child view is
        // passed; the position doubles as the id.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, position);
        advance(20);
    }

    protected static String shown(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens order management as the user does: 我的 → 工单管理. */
    protected static ActivityController<OrderManageActivity> openManage(MainActivity main) {
        // Tab 2 is 我的; the order management intent started by the click is run through a new
        // controller.
        MainScreenTest.clickTab(main, 2);
        main.findViewById(R.id.tv_fram_mine_order_manage).performClick();
        return start(OrderManageActivity.class, nextStarted(main));
    }

    /** The ids a list of a fresh order management screen shows once loaded (the server's state). */
    protected static List<String> managed(Class<? extends Fragment> tab, int count) throws Exception {
        // A new screen is started, so what it shows comes from the server, not from the screen
        // under test; the exact count is awaited first so the scan reads a loaded list.
        View list = fragment(start(OrderManageActivity.class), tab);
        waitFor(() -> find(list, RecyclerView.class).getAdapter().getItemCount() == count);
        return ids(list, R.id.order_id_view);
    }
}
