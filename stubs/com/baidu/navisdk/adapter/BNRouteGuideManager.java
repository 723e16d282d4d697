// Plain stand-in for the Baidu navigation SDK's BNRouteGuideManager (the real SDK is a native
// navigation engine that can't run here): the guidance view is a plain text naming the route end.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class BNRouteGuideManager {
    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();
    private OnNavigationListener listener;

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    public View onCreate(Activity activity, OnNavigationListener listener) {
        this.listener = listener;
        TextView view = new TextView(activity);
        BNRoutePlanNode end = BaiduNaviManager.routeEnd;
        String text = "导航中";
        if (end != null) {
            text += " " + (end.name != null ? end.name : end.latitude + "," + end.longitude);
        }
        view.setText(text);
        return view;
    }

    /**
     * onResume and onPause do nothing here; the Baidu SDK resumes and pauses its guidance with
     * them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    /** Leaving the guidance ends it. */
    public void onBackPressed(boolean landscape) {
        if (listener != null) listener.onNaviGuideEnd();
    }

    public interface OnNavigationListener {
        void onNaviGuideEnd();
    }
}
