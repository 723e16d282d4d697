/*
 * Tests the order history screen against fifteen orders whose times and states data() sets, many
 * placed on the first or last second of a day, month or year. Each test picks a range in the date
 * dialog, then compares the four tab counts with what those times allow. The counts arrive after
 * the server answers, so every check polls. pick reaches the dialog's wheels and submit button by
 * child index, so it depends on the dialog layout's order.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.renrilia.autocharge.activity.OrderHistoryAct;
import com.renrilia.autocharge.activity.fragment.HistoryAllOrder;
import com.renrilia.autocharge.activity.fragment.HistoryCancelOrder;
import com.renrilia.autocharge.activity.fragment.HistoryDoneOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Job 11: order history counts and lists for a day, a month or a year picked in the date picker. */
public class OrderHistoryTest extends OrderTestBase {
    /**
     * Computed once, when the class loads, from the device clock; the three orders dated with it
     * are the ones the screen counts on opening.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    /** Last year: inside the picker's range and never today. */
    private static final int Y = Calendar.getInstance().get(Calendar.YEAR) - 1;

    /** Three orders today; around Y-03-05 orders on and just outside each bound of the day, the month and the year. */
    @Override
    protected String data() {
        // Each pair is an order time and a state; state 5 counts as done, 4 as cancelled, 0 and 1
        // as undone, as the expected counts show.
        String[][] orders = {{TODAY + " 00:00:00", "0"}, {TODAY + " 12:00:00", "1"}, {TODAY + " 23:59:59", "5"},
                {Y + "-03-05 00:00:00", "5"}, {Y + "-03-05 23:59:59", "4"}, {Y + "-03-04 23:59:59", "5"},
                {Y + "-03-06 00:00:00", "0"}, {Y + "-03-01 00:00:00", "4"}, {Y + "-03-31 23:59:59", "5"},
                {Y + "-02-28 23:59:59", "0"}, {Y + "-04-01 00:00:00", "5"}, {Y + "-01-01 00:00:00", "4"},
                {Y + "-12-31 23:59:59", "0"}, {(Y - 1) + "-12-31 23:59:59", "5"}, {(Y + 1) + "-01-01 00:00:00", "4"}};
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < orders.length; i++) {
            if (i > 2 && orders[i][0].startsWith(TODAY)) continue;  // on New Year's day it would count for today
            // Each order gets id H plus its index and the listed state, then the first orderTime
            // value in its JSON text is replaced by the chosen time.
            String o = order("H" + i, Integer.parseInt(orders[i][1]), 11, 0);
            list.append(list.length() == 0 ? "" : ",")
                    .append(o.replaceFirst("\"orderTime\":\"[^\"]*\"", "\"orderTime\":\"" + orders[i][0] + "\""));
        }
        // Replaces the whole orders array of the base data, which must end with that array and the
        // closing brace; if the pattern does not match, the base data comes back unchanged.
        return super.data().replaceFirst("\"orders\":\\[.*\\]}$", "\"orders\":[" + list + "]}");
    }

    /** The counts of the four tabs (all, done, cancelled, undone) as "a/b/c/d". */
    private static String counts(OrderHistoryAct act) {
        StringBuilder s = new StringBuilder();
        // Reads the count text inside each tab view, in tab order, so expected strings follow all,
        // done, cancelled, undone.
        for (int id : new int[]{R.id.type1, R.id.type2, R.id.type3, R.id.type4})
            s.append(s.length() == 0 ? "" : "/").append(text(act.findViewById(id), R.id.order_type_ordercount));
        return s.toString();
    }

    private static void expectCounts(OrderHistoryAct act, String expected) throws Exception {
        try {
            // If waitFor gives up with an AssertionError, the comparison is repeated with
            // assertEquals so the failure shows expected and actual counts.
            waitFor(() -> expected.equals(counts(act)));
        } catch (AssertionError e) {
            assertEquals(expected, counts(act));
        }
    }

    private static int rows(OrderHistoryAct act, Class<? extends Fragment> page) {
        // Counts the adapter's items, not the laid-out rows, of the first RecyclerView in that
        // tab's fragment view.
        return find(fragment(act, page), RecyclerView.class).getAdapter().getItemCount();
    }

    /** Picks year, month (0 = 全年) and day (0 = 全月) in the picker that the calendar icon opens, and submits. */
    private static void pick(OrderHistoryAct act, int year, int month, int day) {
        act.findViewById(R.id.timepick_chose_date).performClick();
        // The dialog is walked by position: child 1 of its first view holds the year, month and
        // day wheels, and child 2 of its child 0 is the submit button.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup dialog = (ViewGroup) root.getChildAt(0);
        ViewGroup wheels = (ViewGroup) dialog.getChildAt(1);
        int[] values = {year, month, day};
        for (int i = 0; i < 3; i++) ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        ((ViewGroup) dialog.getChildAt(0)).getChildAt(2).performClick();
    }

    @Test
    public void countsForTodayThenForAPickedMonth() throws Exception {
        login();
        OrderHistoryAct act = start(OrderHistoryAct.class);
        // Today's orders have states 0, 1 and 5: three in all, one done, none cancelled, two
        // undone.
        expectCounts(act, "3/1/0/2");
        MainScreenTest.settle();
        assertEquals(3, rows(act, HistoryAllOrder.class));  // each order once
        pick(act, Y, 3, 0);
        // Day 0 shows as "--" in the heading.
        assertEquals(Y + " . 03 . --", shown(act, R.id.timepick_current_time));
        // March holds the two orders on the 5th, the 4th, the 6th, the 1st and the 31st: states 5,
        // 4, 5, 0, 4, 5 give 6 in all, 3 done, 2 cancelled, 1 undone.
        expectCounts(act, "6/3/2/1");
        // each tab's list loads the picked month when it is shown
        act.findViewById(R.id.type2).performClick();
        // The done and cancelled lists load only when their tab is shown, so each row count is
        // polled after its tab click.
        waitFor(() -> rows(act, HistoryDoneOrder.class) == 3);
        act.findViewById(R.id.type3).performClick();
        waitFor(() -> rows(act, HistoryCancelOrder.class) == 2);
    }

    @Test
    public void dayMonthAndYearRangesIncludeTheirWholeFirstAndLastSecond() throws Exception {
        login();
        OrderHistoryAct act = start(OrderHistoryAct.class);
        expectCounts(act, "3/1/0/2");
        pick(act, Y, 3, 5);
        assertEquals(Y + " . 03 . 05", shown(act, R.id.timepick_current_time));
        // Only the orders at 00:00:00 and 23:59:59 on the 5th count; the 4th's last second and the
        // 6th's first fall outside, leaving one done and one cancelled.
        expectCounts(act, "2/1/1/0");
        pick(act, Y, 0, 0);
        assertEquals(String.valueOf(Y), shown(act, R.id.timepick_current_time));
        // The ten orders dated in year Y count; the ones at the end of the year before and the
        // start of the year after do not: states give 4 done, 3 cancelled, 3 undone.
        expectCounts(act, "10/4/3/3");
        pick(act, Y, 12, 0);
        assertEquals(Y + " . 12 . --", shown(act, R.id.timepick_current_time));
        // December holds only the undone order at 12-31 23:59:59.
        expectCounts(act, "1/0/0/1");
    }
}
