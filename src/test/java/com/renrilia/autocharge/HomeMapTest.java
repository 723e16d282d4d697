/*
 * Checks the home map. Markers appear for undone orders, tapping one opens that order's sheet, the
 * minute's reload drops an order completed from outside, and locate me stores a shortened position
 * and adds the my-location dot. It relies on OrderTestBase for locationFix, and on
 * MainScreenTest's helpers for the outside change and for waiting until requests settle.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;

import com.renrilia.autocharge.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Job 5: the home map with its order markers, the order sheet and locate me. */
public class HomeMapTest extends OrderTestBase {

    @Test
    public void markersSheetMinuteReloadAndLocateMe() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        // the map's surface holds one view per marker and the my-location dot
        ViewGroup surface = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mapView)).getChildAt(0);
        waitFor(() -> surface.getChildCount() == 2);  // undone A1 and A2

        surface.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("A1", text(sheet.getWindow().getDecorView(), R.id.common_orderinfo_tv_order_id));
        sheet.dismiss();

        MainScreenTest.completeElsewhere("A2");
        // 59 s falls short of the reload, so both markers remain after settling; the next second
        // crosses the minute.
        advance(59_000);
        MainScreenTest.settle();
        assertEquals(2, surface.getChildCount());
        advance(1_000);  // the minute's reload
        waitFor(() -> surface.getChildCount() == 1);

        locationFix();
        main.findViewById(R.id.iv_location).performClick();
        MainScreenTest.settle();
        assertEquals("31.2", main.getUserString("lat", null));
        assertEquals("121.4", main.getUserString("lon", null));
        assertEquals(2, surface.getChildCount());  // A1's marker and the my-location dot
    }
}
