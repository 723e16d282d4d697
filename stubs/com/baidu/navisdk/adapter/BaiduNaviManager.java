// Plain stand-in for the Baidu navigation SDK's BaiduNaviManager (the real SDK is a native
// navigation engine whose app key is checked by a licence server; neither can run here). The
// stand-in's licence server refuses every key, so init always fails and navigation stays off.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean naviInited;
    static BNRoutePlanNode routeEnd;

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return naviInited;
    }

    /** The key check comes back refused, so listeners hear initStart, the refusal and initFailed. */
    public void init(Activity activity, String sdkDir, String appFolder, final NaviInitListener listener,
                     Object ttsCallback, Handler ttsHandler, TTSPlayStateListener ttsListener) {
        // sdkDir, appFolder and the TTS arguments are unused here; the Baidu SDK uses them for
        // files and voice.
        listener.initStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthResult(1, "key校验失败,授权服务器拒绝了该应用");
                listener.initFailed();
            }
        });
    }

    public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean gpsNavi,
                                RoutePlanListener listener) {
        // preference and gpsNavi are ignored here; Baidu uses them for route choice and simulated
        // guidance.
        if (!naviInited || nodes == null || nodes.size() < 2) {
            listener.onRoutePlanFailed();
            return;
        }
        routeEnd = nodes.get(nodes.size() - 1);
        listener.onJumpToNavigator();
    }

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface TTSPlayStateListener {
        void playStart();

        void playEnd();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }
}
