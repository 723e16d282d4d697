// Stand-in for the status-bar tint library (com.statusbar.tint): colours the window's status bar.
package com.statusbar.tint;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarTint {

    /**
     * Sets the status-bar colour (API 21+; older systems keep theirs). The flag is not used by this
     * stand-in: every caller passes false.
     */
    public static void setColor(Activity activity, int color, boolean flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }
}
