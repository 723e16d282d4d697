/*
 * Tests the order management screen, reached from the main screen's 我的 tab. It covers the undone,
 * finished and cancelled lists, moving orders between them through each row's pick dialogs, paging
 * of the finished list, and the map and route actions. undone() sets up the common start and keeps
 * the screen in manage: logged in, the undone list holding A1 and A2, locating begun, and earlier
 * intents drained. After changes, managed() starts a fresh screen to read what the server kept.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.renrilia.autocharge.activity.MainActivity;
import com.renrilia.autocharge.activity.OrderManageActivity;
import com.renrilia.autocharge.activity.PoiSearchActivity;
import com.renrilia.autocharge.activity.fragment.CancelOrderFragment;
import com.renrilia.autocharge.activity.fragment.FinishOrderFragment;
import com.renrilia.autocharge.activity.fragment.UndoneOrderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import server.StubServer;

/** Jobs 13-15: order management's three lists, the order map, navigation behind the key check. */
public class OrderManageTest extends OrderTestBase {
    /**
     * The order id text in a management row, used to find and list rows.
     */
    private static final int ID = R.id.order_id_view;
    private OrderManageActivity manage;

    /** Logged in on the management screen, its undone list loaded and the van located. */
    private View undone() throws Exception {
        login();
        manage = openManage(start(MainActivity.class)).get();
        View undone = fragment(manage, UndoneOrderFragment.class);
        waitFor(() -> ids(undone, ID).size() == 2);
        advance(600);  // locating starts half a second after the list opens
        while (nextStarted(manage) != null) ;  // forget the screens opened so far
        return undone;
    }

    @Test
    public void completeAndCancelMoveOrdersToTheirLists() throws Exception {
        View undone = undone();
        View finished = fragment(manage, FinishOrderFragment.class);
        View cancelled = fragment(manage, CancelOrderFragment.class);
        assertEquals(Arrays.asList("A1", "A2"), ids(undone, ID));
        // A row tap opens an action list; entry 2 completes the order after a confirm.
        row(undone, ID, "A1").performClick();
        pick(2);  // 完成工单
        confirm();
        waitFor(() -> ids(undone, ID).equals(Arrays.asList("A2")));
        // A1 joins D1 in the finished list, in that order.
        assertEquals(Arrays.asList("A1", "D1"), ids(finished, ID));
        row(undone, ID, "A2").performClick();
        // Cancel asks for a reason in a second list; picking one cancels at once with no confirm.
        pick(1);  // 取消工单
        pick(0);  // the first listed reason
        waitFor(() -> ids(undone, ID).isEmpty());
        assertEquals(Arrays.asList("A2", "C1"), ids(cancelled, ID));
        // a fresh screen shows what the server kept
        assertEquals(Arrays.asList("A1", "D1"), managed(FinishOrderFragment.class, 2));
        assertEquals(Arrays.asList("A2", "C1"), managed(CancelOrderFragment.class, 2));
    }

    /** Rule: pages of ten line up, and a page whose load failed is asked for again. */
    @Test
    public void finishedPagesLineUpAndAFailedPageLoadsAgain() throws Exception {
        String data = moreOrders("E", 5, 14);  // with D1, 15 finished
        login();
        manage = openManage(start(MainActivity.class)).get();
        RecyclerView list = find(fragment(manage, FinishOrderFragment.class), RecyclerView.class);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The first page is ten of the fifteen finished orders.
        assertEquals(10, list.getAdapter().getItemCount());
        // With the server stopped the second page's request fails and the network toast shows.
        server.stop();
        list.scrollBy(0, 100_000);
        waitFor(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
        server = StubServer.start(data);
        login();  // the new server's session
        // Scrolling up and back to the end starts load-more again, so the page whose load failed
        // is requested again.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100_000);
        // Fifteen rows with fifteen distinct ids: the retried page was neither lost nor added
        // twice.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(15, new HashSet<>(ids(list, ID)).size());
    }

    /** Job 14: 导航 opens the order map: the address, the van's and the order's markers. */
    @Test
    public void navigateShowsTheOrderOnTheMap() throws Exception {
        locationFix();
        // Entry 0 of the row's action list starts PoiSearchActivity; the test starts that screen
        // itself from the captured intent.
        row(undone(), ID, "A1").performClick();
        pick(0);  // 导航
        Intent intent = nextStarted(manage);
        PoiSearchActivity map = start(PoiSearchActivity.class, intent).get();
        assertEquals("上海市A1路", shown(map, R.id.poi_search_tv_address));
        // The map view's first child holds the markers, each tagged with its LatLng: first the van
        // at the fix's 31.20, then the order at 31.23.
        ViewGroup markers = (ViewGroup) ((MapView) map.findViewById(R.id.poi_search_map_view)).getChildAt(0);
        assertEquals(2, markers.getChildCount());
        assertEquals(31.20, ((LatLng) markers.getChildAt(0).getTag()).latitude, 1e-9);
        assertEquals(31.23, ((LatLng) markers.getChildAt(1).getTag()).latitude, 1e-9);
    }

    /** Job 15: route planning meets the SDK's refused key: a toast, no guidance screen. */
    @Test
    public void routePlanningStopsAtTheRefusedKey() throws Exception {
        // Storage state and the fix are set before undone() opens the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        locationFix();
        View undone = undone();
        // The refused-key toast already shows during undone(), before any tap.
        assertTrue(ShadowToast.showedToast("key校验失败请稍后重试,或与客服联系"));
        // Tapping the row's nav icon only toasts 导航未初始化: the route dialog is closed and no screen
        // starts.
        row(undone, ID, "A1").findViewById(R.id.nav_img_view).performClick();
        assertEquals("导航未初始化", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());  // the route dialog is closed
        assertNull(nextStarted(manage));
    }
}
