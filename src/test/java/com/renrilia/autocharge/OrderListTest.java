/*
 * Tests the order lists on the main screen's order tab. It covers the undone list's accept, arrive
 * and complete actions, row taps, paging and failure handling, the finished list's merge of
 * finished and cancelled orders, and the adapter these lists are built on. data() lengthens the
 * server's order list so a second page exists. undone() logs in, opens the order tab, waits for a
 * full first page and keeps the activity in main for intent checks. Rows are always found by
 * scanning the list for the text in the order id view.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshRecyclerView;
import com.renrilia.autocharge.Adapter.delegate.ItemViewDelegate;
import com.renrilia.autocharge.Adapter.delegate.MultiItemTypeAdapter;
import com.renrilia.autocharge.Adapter.delegate.ViewHolder;
import com.renrilia.autocharge.activity.LoginActivity;
import com.renrilia.autocharge.activity.MainActivity;
import com.renrilia.autocharge.activity.OrderDetailAct;
import com.renrilia.autocharge.activity.PoiSearchActivity;
import com.renrilia.autocharge.activity.fragment.OrderFrag;
import com.renrilia.autocharge.activity.fragment.OrderFragFinished;
import com.renrilia.autocharge.models.Order;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** Jobs 6 and 7: undone orders on the main screen's order tab, finished and cancelled ones since yesterday; the lists' rules. */
public class OrderListTest extends OrderTestBase {
    /**
     * ID is the order id text of an undone row; HANDLE is its action button, whose label follows
     * the order's state.
     */
    private static final int ID = R.id.undone_orderinfo_tv_order_id;
    private static final int HANDLE = R.id.undone_orderinfo_tv_handlerorder;

    /** Also eleven older undone orders (a second page), and more finished and cancelled ones. */
    @Override
    protected String data() {
        StringBuilder more = new StringBuilder();
        // B10 to B20 are eleven state-0 orders; with A1 and A2 that makes thirteen undone, a page
        // of ten and a page of three.
        for (int i = 10; i < 21; i++) more.append(',').append(order("B" + i, 0, 11, i - 7));
        // D2 and D3 are state 5 and C2 is state 4; D3 is built with 50 where the others use small
        // numbers, and it is the one the finished test expects left out.
        more.append(',').append(order("D2", 5, 12, 3)).append(',').append(order("C2", 4, 11, 6))
                .append(',').append(order("D3", 5, 12, 50));
        String base = super.data();
        // Cuts the base data's last two characters, the closing bracket of the orders array and
        // the closing brace, and adds them back after the extra orders, so the base orders stay
        // first.
        return base.substring(0, base.length() - 2) + more + "]}";
    }

    /**
     * Set by undone(); tests read the intents this activity started.
     */
    private MainActivity main;

    /** Logged in, on the order tab with the first page of undone orders. */
    private View undone() throws Exception {
        login();
        main = start(MainActivity.class);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        View list = fragment(main, OrderFrag.class);
        // Exactly ten rows means a full first page was loaded, out of thirteen undone orders.
        waitFor(() -> find(list, RecyclerView.class).getAdapter().getItemCount() == 10);
        return list;
    }

    /** Taps the row's action (its label first checked) and confirms. */
    private static void act(View list, String orderId, String label) {
        View button = row(list, ID, orderId).findViewById(HANDLE);
        assertEquals(label, ((TextView) button).getText().toString());
        button.performClick();
        confirm();
    }

    private static void refresh(View list) throws Exception {
        // Starts a pull-to-refresh; the wait ends once the SwipeRefreshLayout inside stops
        // refreshing, which failedRequestsEndTheRefresh needs to happen on failures too.
        find(list, HTRefreshRecyclerView.class).startAutoRefresh();
        waitFor(() -> !find(list, SwipeRefreshLayout.class).isRefreshing());
    }

    @Test
    public void acceptArriveCompleteFromTheList() throws Exception {
        View list = undone();
        // The base orders A1 and A2 come before the added B orders.
        assertEquals(Arrays.asList("A1", "A2", "B10"), ids(list, ID).subList(0, 3));
        // Each confirmed action turns the button label to the next step: 确认接单, then 到达目的地, then
        // 完成工单.
        act(list, "A1", "确认接单");
        waitFor(() -> "到达目的地".equals(text(row(list, ID, "A1"), HANDLE)));
        act(list, "A1", "到达目的地");
        waitFor(() -> "完成工单".equals(text(row(list, ID, "A1"), HANDLE)));
        act(list, "A1", "完成工单");
        waitFor(() -> "工单已完成".equals(ShadowToast.getTextOfLatestToast()));
        List<String> shown = ids(list, ID);
        // The finished A1 is not removed at once: it moves to the end of the list with an empty
        // action label until a refresh.
        assertEquals("A1", shown.get(shown.size() - 1));  // once, at the end with the finished ones
        assertEquals(1, shown.stream().filter("A1"::equals).count());
        assertEquals("", text(row(list, ID, "A1"), HANDLE));
        refresh(list);  // the server's state: A1 is done
        // After the refresh A1 is gone and A2 leads.
        assertEquals(Arrays.asList("A2", "B10"), ids(list, ID).subList(0, 2));
    }

    @Test
    public void rowOpensDetailCallsOwnerAndShowsMap() throws Exception {
        // The fix is set before the screen opens.
        locationFix();
        View row = row(undone(), ID, "A2");
        row.performClick();
        Intent detail = nextStarted(main);
        assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("A2", ((Order) detail.getBundleExtra("orderdetail").getSerializable("order")).orderId);
        row.findViewById(R.id.undone_orderinfo_tv_callphone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial number comes from the same order data the server holds, so its owner mobile is
        // compared instead of a literal.
        assertEquals("tel:" + parse(order("A2", 1, 12, 2)).ownerMobile, call.getDataString());
        row.findViewById(R.id.undone_orderinfo_tv_showmap).performClick();
        Intent map = nextStarted(main);
        assertEquals(PoiSearchActivity.class.getName(), map.getComponent().getClassName());
        // 31.23 is not the location fix's 31.20, so the map extra carries the order's own
        // position.
        assertEquals(31.23, ((LatLng) map.getParcelableExtra("PoiSearchActivity")).latitude, 1e-9);
    }

    /** Rule: scrolling to the end of a full page loads the next one. */
    @Test
    public void loadMoreFetchesTheNextPage() throws Exception {
        RecyclerView list = find(undone(), RecyclerView.class);
        // Scrolling far past the list's height reaches its end and starts load-more; the second
        // page brings thirteen rows, the last B20.
        list.scrollBy(0, 100_000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("B20", ids(list, ID).get(12));
    }

    /** Job 7 and its merge rule: finished and cancelled since yesterday 00:00, newest first, older ones left out. */
    @Test
    public void finishedAndCancelledSinceYesterdayNewestFirst() throws Exception {
        // undone() logs in and opens MainActivity on the order tab first.
        undone();
        ((ViewGroup) main.findViewById(R.id.title_radiogp)).getChildAt(1).performClick();
        View list = fragment(main, OrderFragFinished.class);
        int id = R.id.common_orderinfo_tv_order_id;
        // Three rows: D3 is older than yesterday 00:00 and left out, and the rest are sorted
        // newest first, D2 before C2 before D1.
        waitFor(() -> find(list, RecyclerView.class).getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("D2", "C2", "D1"), ids(list, id));
        assertEquals("已取消", text(row(list, id, "C2"), R.id.common_orderinfo_tv_order_state));
        assertEquals("已完成", text(row(list, id, "D1"), R.id.common_orderinfo_tv_order_state));
    }

    /** Rule: load-more stays on while the finished list of a page is full, though the cancelled one is short. */
    @Test
    public void finishedLoadMoreGoesOnWhileFinishedOrdersFillTheirFive() throws Exception {
        moreOrders("E", 5, 5);  // with D1 and D2, 7 finished since yesterday; one cancelled
        undone();
        ((ViewGroup) main.findViewById(R.id.title_radiogp)).getChildAt(1).performClick();
        RecyclerView list = find(fragment(main, OrderFragFinished.class), RecyclerView.class);
        // The first page holds six rows: five finished, filling their five, plus the one
        // cancelled; since the finished part is full, load-more stays on.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        list.scrollBy(0, 100_000);
        // The next page adds the last two of the seven finished orders: 7 finished plus 1
        // cancelled is 8.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
    }

    /** Rule: an unreachable server and an error answer both end the list's refresh. */
    @Test
    public void failedRequestsEndTheRefresh() throws Exception {
        View list = undone();
        // With the server stopped the request cannot connect, yet the refresh must end and 网络连接异常
        // is shown.
        server.stop();
        refresh(list);
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        server = StubServer.start(data());  // knows no session: answers 10019
        refresh(list);
        // An error answer also ends the refresh, shows 账号未登录 and starts LoginActivity.
        assertEquals("账号未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** Draws the items starting with the prefix as "prefix:item@position". */
    private static ItemViewDelegate<String> delegate(final String prefix, final int layout) {
        // Each delegate claims items by prefix; its layout id sets the row view, and convert casts
        // the row's root to TextView, so the layout's root must be one.
        return new ItemViewDelegate<String>() {
            public int getItemViewLayoutId() {
                return layout;
            }

            public boolean isForViewType(String item, int position) {
                return item.startsWith(prefix);
            }

            public void convert(ViewHolder holder, String item, int position) {
                ((TextView) holder.getConvertView()).setText(prefix + ":" + item + "@" + position);
            }
        };
    }

    /** Rule of the lists' adapters: a view type per delegate, rows drawn by their delegate, the data methods. */
    @Test
    public void adapterDelegatesAndDataMethods() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> source = new ArrayList<>(Arrays.asList("a1", "b1"));
        MultiItemTypeAdapter<String> adapter = new MultiItemTypeAdapter<>(context, source);
        // The null delegate adds no view type, so the two real delegates get types 0 and 1 in the
        // order added: a1 maps to 0 and b1 to 1.
        adapter.addItemViewDelegate(delegate("a", R.layout.item_chose_reason));
        adapter.addItemViewDelegate(null);  // ignored
        adapter.addItemViewDelegate(delegate("b", android.R.layout.simple_list_item_1));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1)));

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Measuring and laying out at 800 by 800 by hand makes the RecyclerView create and bind
        // its rows without a window.
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 800, 800);
        assertEquals("a:a1@0", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("b:b1@1", ((TextView) list.getChildAt(1)).getText().toString());
        // a tap while a change waits for the next layout reaches no listener
        final List<Integer> taps = new ArrayList<>();
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<String>() {
            public void onItemClick(View view, ViewHolder holder, String item, int position) {
                taps.add(position);
            }

            public boolean onItemLongClick(View view, ViewHolder holder, String item, int position) {
                return false;
            }
        });
        // After notifyDataSetChanged the holders have no valid position until the next layout, so
        // the first click is dropped; after layout the click reaches the listener with position 1,
        // and taps holds only that.
        adapter.notifyDataSetChanged();
        list.getChildAt(1).performClick();
        list.measure(size, size);
        list.layout(0, 0, 800, 800);
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), taps);
        // the adapter copies the given list; each change redraws
        source.add("a9");
        final int[] redraws = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                redraws[0]++;
            }
        });
        // addItem, addData and clearData each fire onChanged once, three in all; b0 goes in front
        // and a2, a3 at the end.
        adapter.addItem(0, "b0");
        adapter.addData(Arrays.asList("a2", "a3"));
        assertEquals(Arrays.asList("b0", "a1", "b1", "a2", "a3"), adapter.getData());
        adapter.clearData();
        assertEquals(0, adapter.getItemCount());
        assertEquals(3, redraws[0]);
        // No delegate claims c1, so getItemViewType throws IllegalArgumentException; fail()
        // catches a return instead.
        adapter.addItem(0, "c1");  // no delegate draws it
        try {
            adapter.getItemViewType(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
