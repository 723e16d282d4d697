/*
 * Robolectric tests that open the order detail screen with one parsed order, check the fields it
 * shows, then drive its arrive, complete and cancel actions through dialogs and wait for the
 * result toast. Each test then checks the stub server's state, not just the screen. It does this
 * by starting a fresh order management screen and reading the ids that one of its tabs lists.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.renrilia.autocharge.activity.OrderDetailAct;
import com.renrilia.autocharge.activity.fragment.CancelOrderFragment;
import com.renrilia.autocharge.activity.fragment.FinishOrderFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 8: an order's detail screen: its fields, arrive then complete, cancel with a listed or a typed reason. */
public class OrderDetailTest extends OrderTestBase {

    /**
     * Builds the intent the screen reads: the parsed order goes under key "order" inside a Bundle,
     * and that Bundle is the "orderdetail" extra; the controller returned by start is unwrapped to
     * the activity.
     */
    private static OrderDetailAct detail(String order) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", parse(order));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailAct.class);
        return start(OrderDetailAct.class, intent.putExtra("orderdetail", bundle)).get();
    }

    @Test
    public void showsTheOrderThenArrivesAndCompletes() throws Exception {
        login();
        String order = order("A2", 1, 12, 2);
        OrderDetailAct detail = detail(order);
        assertEquals("A2", shown(detail, R.id.common_orderinfo_tv_order_id));
        assertEquals("车主A2   沪AA2", shown(detail, R.id.order_detail_tv_own_and_plate));
        assertEquals(parse(order).ownerMobile, shown(detail, R.id.common_orderinfo_tv_phone));
        assertEquals("上海市A2路", shown(detail, R.id.common_orderinfo_tv_address));

        // One button serves both steps: after the first confirmed tap its label becomes 完成工单, so
        // the second confirmed tap completes the order.
        detail.findViewById(R.id.order_detail_tv_arrive).performClick();
        confirm();
        assertEquals("完成工单", shown(detail, R.id.order_detail_tv_arrive));
        detail.findViewById(R.id.order_detail_tv_arrive).performClick();
        confirm();
        waitFor(() -> "工单已完成".equals(ShadowToast.getTextOfLatestToast()));
        // A2 joins D1 in the finished tab, two rows in all, so the completion reached the server.
        assertEquals(Arrays.asList("A2", "D1"), managed(FinishOrderFragment.class, 2));
    }

    @Test
    public void cancelsWithAListedAndATypedReason() throws Exception {
        login();
        detail(order("A1", 0, 11, 1)).findViewById(R.id.order_detail_tv_cancel).performClick();
        // A listed reason needs only a confirm; entry 3 instead opens a text box with its own
        // commit button and no confirm.
        pick(0);
        confirm();
        waitFor(() -> "工单已取消".equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so the second wait cannot pass on the toast left by the first cancel.
        ShadowToast.reset();
        detail(order("A2", 1, 12, 2)).findViewById(R.id.order_detail_tv_cancel).performClick();
        pick(3);  // 其他原因: type one
        ((EditText) dialog().findViewById(R.id.edit_reason_et_reason)).setText("车主已离开");
        dialog().findViewById(R.id.edit_reason_tv_commit).performClick();
        waitFor(() -> "工单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Both cancelled orders sit beside C1, three rows on a fresh screen.
        assertEquals(Arrays.asList("A1", "A2", "C1"), managed(CancelOrderFragment.class, 3));
    }
}
