/*
 * Sets up the turn-by-turn navigation SDK for an activity and starts guidance between two
 * coordinates. The constructor prepares a working folder on external storage, starts SDK
 * initialisation when the SDK reports it is not yet initialised, and records the activity in a
 * shared static list. startNavigation checks the network and the SDK state, builds start and end
 * route nodes and asks the SDK to plan a route. RoutePlanCallback then opens BNGuideActivity or
 * reports failure. Problems are shown as toasts on the UI thread and passed to an optional
 * NaviFailureCallback.
 */
package com.renrilia.autocharge.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.BNGuideActivity;
import com.renrilia.autocharge.activity.base.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NaviLauncher {
    /**
     * Passed to the SDK init call below as the speech playback listener.
     */
    private BaiduNaviManager.TTSPlayStateListener ttsListener = new BaiduNaviManager.TTSPlayStateListener() {

        @Override
        public void playEnd() {
            // TODO 语音播报结束回调逻辑
        }

        @Override
        public void playStart() {
            // TODO 语音播报开始回调逻辑
        }
    };


    /**
     * Holding the activity weakly keeps this launcher from stopping it being collected, so get()
     * may return null later.
     */
    private WeakReference<BaseActivity> activityRef;
    /**
     * Passed to the SDK init call; its switch handles no message types.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        };
    };

    /**
     * Coordinate types for the start and end route nodes, fixed at construction.
     */
    private BNRoutePlanNode.CoordinateType endCoord, startCoord;
    private NaviFailureCallback callback;
    /***
     * 保存创建过导航的Activity的list
     */
    public static List<Activity> activityStack = new LinkedList<Activity>();
    public static final BNRoutePlanNode.CoordinateType DEFAULT_END_COORD_TYPE = BNRoutePlanNode.CoordinateType.BD09LL;
    public static final BNRoutePlanNode.CoordinateType DEFAULT_START_COORD_TYPE = BNRoutePlanNode.CoordinateType.BD09LL;
    /**
     * Set by initSdkDir to the external storage root, or to null when storage is not mounted, and
     * passed to init as the SDK's folder.
     */
    private String sdkDir = null;
    String authMessage = null;

    public NaviLauncher(BaseActivity activity) {
        this(activity,DEFAULT_START_COORD_TYPE,DEFAULT_END_COORD_TYPE);
    }

    /**
     * 初始化百度导航
     *
     * @param activity 调用导航的Activity
     */
    public NaviLauncher(BaseActivity activity, BNRoutePlanNode.CoordinateType startCoord, BNRoutePlanNode.CoordinateType endCoord) {
        this.activityRef = new WeakReference<>(activity);
        this.startCoord = startCoord;
        this.endCoord = endCoord;
        initSdkDir();
        // Initialisation starts only when external storage is mounted; otherwise a later
        // startNavigation fails its isNaviInited check.
        if (initSdkDir()) {
            BaiduNaviManager.getInstance();
            if (!BaiduNaviManager.isNaviInited()) { //初始化导航
                // The result comes back through the listener set up in initNavi.
                initNavi();
            }
        }
        if(activityRef!=null&&activityRef.get()!=null){
            // Each construction adds the activity to the shared static list that onJumpToNavigator
            // scans; nothing in this class removes entries.
            activityStack.add(activityRef.get());
        }
        // Turns off the SDK's own logging.
        BNOuterLogUtil.setLogSwitcher(false);

    }



    /**
     * 激活导航
     */
    public void startNavigation(double startLon, double startLat, double endLon, double endLat) {
        // The shorter overloads pass null place names and use the coordinate types chosen at
        // construction.
        startNavigation(startLon, startLat, endLon, endLat, null, null);
    }

    public void startNavigation(LatLng startPoint, LatLng endPoint) {
        // Reads longitude before latitude from each LatLng, the argument order of the full
        // overload.
        startNavigation(startPoint.longitude, startPoint.latitude, endPoint.longitude, endPoint.latitude, null, null);
    }
    /**
     * 激活导航
     * @param startLon 开始经度 gps(地球)经度 或 gcj02(火星)经度 或 bd09(百度)经度
     * @param startLat 开始纬度 gps(地球)纬度 或 gcj02(火星)纬度 或 bd09(百度)纬度
     * @param endLon 结束经度
     * @param endLat 结束纬度
     * @param startName 开始位置地名
     * @param endName 结束位置地名
     */
    public void startNavigation(double startLon, double startLat, double endLon, double endLat, String startName, String endName) {
        // The network is checked only while the activity is still alive; a failed check shows a
        // toast, notifies the callback and stops the request.
        if (activityRef != null&&activityRef.get()!=null &&(!NetworkUtil.isNetworkAvailable(activityRef.get()))) { //验证是否开启网络
            showToast("网络连接失败,请检查网络");
            notifyFailure();
            return;
        }
        // When the SDK is not initialised, the request is not queued: it ends with a toast and a
        // failure callback.
        if (BaiduNaviManager.isNaviInited()) { //是否初始化
             launchNavigator(startCoord, endCoord, startLon, startLat, endLon, endLat, startName, endName);
        } else {
            notifyFailure();
            showToast("导航未初始化");
        }

    }



    /**
     * Returns true when external storage is mounted and creating the app folder did not throw;
     * sdkDir stays set to the storage root either way.
     */
    private boolean initSdkDir() {
        boolean flag = false;
        sdkDir = getExternalStorageDir(); //获取sd卡路径
        if (sdkDir != null) {
            File file = new File(sdkDir, "wtmautocharge");
            if (!file.exists()){
                try {
                    file.mkdir();
                }catch (Exception e){
                    e.printStackTrace();
                    return flag;
                }
            }
            flag = true;
        }
        return flag;
    }
    public void showToast(final String msg) {
        // The toast is posted to the UI thread, so callers on any thread can use this; nothing is
        // shown once the activity is gone.
        if(activityRef!=null&&activityRef.get()!=null){
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activityRef.get(), msg, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }

    }


    public void setCallback(NaviFailureCallback callback) {
        this.callback = callback;
    }


    /**
     * 初始化导航
     */
    private void initNavi() {
        // The folder name passed here is the same one initSdkDir creates under sdkDir.
        BaiduNaviManager.getInstance().init(activityRef.get(), sdkDir, "wtmautocharge", new BaiduNaviManager.NaviInitListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        // Status 0 counts as a passed key check; any other status stores the
                        // failure text and shows a retry toast.
                        if (0 == status) {
                            authMessage = "key校验成功!";
                        } else {
                            authMessage = "key校验失败";
                            showToast(authMessage+"请稍后重试,或与客服联系");
                        }

                    }

                    public void initSuccess() {
                        logInfo("BaiduNavi initSuccess");
                        // Display and voice settings are applied only after a successful init.
                        configureNaviSettings();
                    }

                    public void initStart() {

                    }

                    public void initFailed() {
                        showToast("百度导航引擎初始化失败,请稍后重试,或与客服联系");
                    }

                }, null, handler, ttsListener);


    }
    private String getExternalStorageDir() {
        String dir = null;
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().toString();
        }
        return dir;
    }


    private void launchNavigator(BNRoutePlanNode.CoordinateType startType, BNRoutePlanNode.CoordinateType endType, double startLon, double startLat, double endLon, double endLat, String startName, String endName) {
        BNRoutePlanNode sNode = new BNRoutePlanNode(startLon, startLat, startName, null,
                startType);
        BNRoutePlanNode eNode  = new BNRoutePlanNode(endLon, endLat, endName, null,
                endType);
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<>();
            list.add(sNode);
            list.add(eNode);
            // The route list holds the start node, then the end node; the SDK answers through
            // RoutePlanCallback, which keeps the start node for the guide screen.
            BaiduNaviManager.getInstance().launchNavigator(activityRef.get(), list, 1, true, new RoutePlanCallback(sNode));
        }
    }



    private void configureNaviSettings() {
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager. setVoiceMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
    }


    private void logInfo(String msg) {
        Log.i("test==", " " + msg);
    }
    /**
     * Invoked through notifyFailure when a check fails, when route planning fails, when the jump
     * is blocked, and also right after the guide screen is started.
     */
    public interface NaviFailureCallback{
        void onNaviFailed();
    }
    /**
     * An inner class, so it can reach the launcher's activity reference and callback.
     */
    public class RoutePlanCallback implements BaiduNaviManager.RoutePlanListener {
        private BNRoutePlanNode startNode = null;

        public RoutePlanCallback(BNRoutePlanNode startNode) {
            this.startNode = startNode;
        }


        @Override
        public void onJumpToNavigator() {
            // If any tracked activity's class name ends with BNGuideActivity, no new guide screen
            // is opened and the request is reported as failed.
            for (Activity ac : activityStack) {
                if (ac.getClass().getName().endsWith("BNGuideActivity")) {
                    logInfo("不能从当前activity开启导航=" + ac.getClass().getSimpleName());
                    notifyFailure();
                    return;
                }
            }
            if (activityRef != null&&(activityRef.get()!=null) ) {
                Intent intent = new Intent(activityRef.get(), BNGuideActivity.class);
                Bundle bundle = new Bundle();
                // The start node travels in the intent extras under the key routePlanNode.
                bundle.putSerializable("routePlanNode", startNode);
                intent.putExtras(bundle);
                activityRef.get().startActivity(intent);
                notifyFailure();
                // The transition call has to come right after startActivity to apply to this
                // launch.
                activityRef.get().overridePendingTransition(R.anim.next_enter_anim,
                        R.anim.next_exit_anim);
            }

        }

        @Override
        public void onRoutePlanFailed() {
            notifyFailure();
            showToast("算路失败,请重试");
        }


    }

    /**
     * Does nothing when no callback has been set.
     */
    private void notifyFailure(){
        if(callback!=null){
            callback.onNaviFailed();
        }
    }

}
