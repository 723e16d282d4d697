/*
 * Runs the main tabbed screen once login is confirmed: it builds the tab bar from resource arrays,
 * pages four fragments through a view pager, and switches the order page between two filters
 * through the title radio group. At start it registers the push client id with the server and
 * begins a once-a-minute poll, run by MessageHandler, that fetches pending orders and raises one
 * notification for an order not yet stored. The same handler times the two-press exit, and
 * onDestroy empties its queue so no delayed message outlives the activity.
 */
package com.renrilia.autocharge.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.RadioGroup;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.igexin.sdk.PushManager;
import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.Utils;
import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.Adapter.MainPagerAdapter;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.activity.fragment.HomeFrag;
import com.renrilia.autocharge.activity.fragment.MineFrag;
import com.renrilia.autocharge.activity.fragment.OrderFrag;
import com.renrilia.autocharge.activity.fragment.OrderFragFinished;
import com.renrilia.autocharge.database.PushMessageStore;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.models.PushMessage;
import com.renrilia.autocharge.models.TabModel;
import com.renrilia.autocharge.notify.AppManager;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.notify.PushManager2;
import com.renrilia.autocharge.presenter.CrashUploadPresenter;
import com.renrilia.autocharge.view.MessageView;
import com.renrilia.autocharge.widget.CustomViewPager;
import com.statusbar.tint.StatusBarTint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements MessageView {
    /**
     * Tab titles read in initViews; entries 0 and 2 also become the screen title when those tabs
     * are selected.
     */
    String[] tabNames;
    @Bind(R.id.view_pager)
    CustomViewPager mViewPager;
    @Bind(R.id.tab_layout)
    CommonTabLayout mTabLayout;

    private CrashUploadPresenter presenter;
    /**
     * Set by the first back press and cleared by message 1001 two seconds later; a second press
     * while it is true exits the app.
     */
    private boolean backPressedOnce = false;
    private int currentTab = 0;
    /**
     * Static handler holding the activity weakly; it drives the 1002 order poll and the 1001
     * back-press reset.
     */
    private MessageHandler handler = new MessageHandler(this);
    /**
     * Remembers the filter picked in the title radio group: -2 for unprocessed (the same state
     * value fetchOrders requests), 5 otherwise. Choosing tab 1 opens page 1 when it is -2 and page
     * 4 otherwise.
     */
    private int orderFilter = -2;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the UI only after login; the isRegistered check keeps a repeated call from
     * registering twice, which EventBus rejects with an exception.
     */
    @Override protected void onLoggedIn() {
        setContentView(R.layout.activity_main);
        initViews();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override protected void openHomeActivity() {
        LogUtil.i("应用被回收重启");
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switch (intent.getIntExtra("key_home_action", 0)) {
            case 1:
                openHomeActivity();
                break;
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            LogUtil.i("移除mainactivity里的保存数据");
            outState.remove("Android:support:fragments");
        }
    }

    private void initViews() {
        tabNames = getResources().getStringArray(R.array.main_tab_name);
        // Both drawable arrays run parallel to main_tab_name: entry i gives the pressed and normal
        // icon of tab i, or 0 when the entry has no resource id.
        TypedArray drawableNormal = getResources().obtainTypedArray(R.array.main_tab_drawable_normal);
        TypedArray drawablePress = getResources().obtainTypedArray(R.array.main_tab_drawable_press);
        setTitle(tabNames[0]);
        ArrayList<CustomTabEntity> tabEntity = new ArrayList<>();
        for (int i = 0; i < tabNames.length; i++)
            tabEntity.add(new TabModel(tabNames[i], drawablePress.getResourceId(i, 0), drawableNormal.getResourceId(i, 0)));
        // The ids have already been copied into the TabModel entries, so the arrays can be
        // recycled here.
        drawableNormal.recycle();
        drawablePress.recycle();
        mTabLayout.setTabData(tabEntity);
        StatusBarTint.setColor(this, getResources().getColor(R.color.color_wtm_main_green), false); //设置状态栏的颜色
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override public void onTabSelect(int position) {
                // Tab 1 shows whichever order page matches the last radio choice, so leaving the
                // tab and coming back keeps the filter.
                if (1 == position) {
                    if (orderFilter == -2) {
                        mViewPager.setCurrentItem(1);
                    } else {
                        mViewPager.setCurrentItem(4);
                    }
                } else {
                    mViewPager.setCurrentItem(position);
                }
                currentTab = position;
                setTitleRadioGroupVisible(1 == position);
                switch (position) {
                    case 0:
                        // Returning to the home tab re-reads the saved receive flag to refresh the
                        // left text.
                        refreshReceiveState(false, false);
                        setTitle(tabNames[0]);
                        break;
                    case 1:
                        setTitle("");
                        hideLeftText();
                        hideRightText();
                        break;
                    case 2:
                        setTitle(tabNames[2]);
                        hideLeftText();
                        hideRightText();
                        break;
                    default:
                        break;
                }
            }

            @Override public void onTabReselect(int position) {

            }
        });

        // Pager order is home, order, mine, finished, so tab positions 0 to 2 map straight onto
        // the first three pages.
        List<Fragment> fragments = new ArrayList<>();
        HomeFrag homeFrag = new HomeFrag();
        OrderFrag orderFrag = new OrderFrag();
        OrderFragFinished finishedOrderFrag = new OrderFragFinished();
        MineFrag mineFrag = new MineFrag();
        fragments.add(homeFrag);
        fragments.add(orderFrag);
        fragments.add(mineFrag);
        fragments.add(finishedOrderFrag);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of 3 keeps all four pages alive once created, so switching tabs does not rebuild
        // the fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        titleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.title_radiobt_unprocess) {
                    orderFilter = -2;
                    mViewPager.setCurrentItem(1);
                    // The posted IntValue, 0 for unprocessed and 1 for the other choice, tells
                    // subscribers which list is now showing.
                    EventBus.getDefault().post(new Models.IntValue(0));
                } else {
                    orderFilter = 5;
                    mViewPager.setCurrentItem(4);
                    EventBus.getDefault().post(new Models.IntValue(1));
                }
            }
        });

        // The client id can be empty right after initialize; in that case no registration is sent
        // here.
        PushManager.getInstance().initialize(this); // start push service
        String clientid = PushManager.getInstance().getClientid(this);
        if (!TextUtils.isEmpty(clientid)) {
            registerPushClient("getui", clientid);
        }
        scheduleHeartbeat();
        presenter = new CrashUploadPresenter(this);
        if (null != presenter) presenter.uploadCrashLogs();
    }

    private void registerPushClient(String platform, String clientId) {
        Map<String, String> data = new HashMap<>();
        data.put("registerId", clientId);
        data.put("platform", platform);
        Map<String, Object> params = new HashMap<>();
        params.put("params", data);
        RequestUtil.url("http://203.0.113.10:4711/app/user/submitRegisterId")
                .params(params)
                .requestType(HttpUtil.RequestBodyType.JSON)
                .post();
    }

    private void scheduleHeartbeat() {
        // Queues the first 1002 poll one minute (60,000 ms) out; MessageHandler re-queues it each
        // time it runs.
        handler.sendEmptyMessageDelayed(1002, 1000 * 60);
    }

    /**
     * Requests the first page of up to 20 orders in state -2 and raises at most one new-order
     * notification.
     */
    private void fetchOrders() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", 1);
        params.put("pageCount", 20);
        params.put("orderState", -2);
        RequestUtil.url("http://203.0.113.10:4711/app/order/getOrders")
                .params(wrapParams(params))
                .tag(this.toString())
                .requestType(HttpUtil.RequestBodyType.JSON)
                .callback(new HttpCallbackListener() {
                    @Override public boolean onRequestFailed(int resultCode, String resultMsg) {
                        if (10019 == resultCode) {
                            // Result code 10019 drops any queued 1002 message, so the polling loop
                            // ends until something schedules it again.
                            handler.removeMessages(1002);
                        }
                        return true;
                    }

                    @Override public void onHttpStateError(String result, int httpStatusCode) {
                    }

                    @Override public void onRequestSuccess(String result, Object data) {
                        // Each order becomes a type 3 PushMessage whose content is its order id.
                        // The msgId is random, so the duplicate check rests on content alone.
                        // Stored orders are skipped, and the first unseen one triggers a single
                        // notification before the loop stops; an empty list shows nothing.
                        List<Order> orders = JSON.parseArray(result, Order.class);
                        PushMessageStore.initHelper(context);
                        for (Order order : orders) {
                            PushMessage message = new PushMessage();
                            message.content = order.orderId;
                            message.type = 3;
                            message.msgId = UUID.randomUUID().toString();
                            message.timeStamp = System.currentTimeMillis();
                            if (PushMessageStore.hasDuplicateContent(message))
                                continue;
                            PushManager2.getInstance().showNewOrderNotification(context, "您有新工单");
                            break;
                        }
                    }
                })
                .post();
    }

    /**
     * Puts the request fields under one params key, e.g. {pageIndex: 1} becomes {params:
     * {pageIndex: 1}}.
     */
    public Map<String, Object> wrapParams(Map<String, Object> params) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("params", params);
        return extra;
    }

    private void refreshReceiveState(boolean isReceiveOrder, boolean fromServer) {
        // Local refreshes ignore the argument and read the saved flag, defaulting to false; server
        // events pass their value through.
        if (!fromServer) isReceiveOrder = getUserBoolean("is_receive_orde", false);
        if (currentTab == 0) {
            setLeftText(isReceiveOrder ? "接单已开启" : "接单已关闭");
        } else {
            leftText.setText(isReceiveOrder ? "接单已开启" : "接单已关闭");
        }
    }

    @Override public void onBackPressed() {
        handleBackPress();
    }

    private void handleBackPress() {
        // First press warns and posts 1001 after 2,000 ms to clear the flag; a second press inside
        // that window exits through AppManager.
        if (!backPressedOnce) {
            backPressedOnce = true;
            Utils.showShortToast(this, "再按一次退出程序");
            handler.sendEmptyMessageDelayed(1001, 2000);
        } else {
            AppManager.getInstance().exit(this);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Undoes onLoggedIn's EventBus registration, clears the push listeners and closes the
        // store. removeCallbacksAndMessages(null) then empties the handler queue, so no pending
        // poll or reset runs after destroy.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        PushManager2.getInstance().clearListeners();
        PushMessageStore.close();
        handler.removeMessages(0);
        handler.removeCallbacksAndMessages(null);
    }

    @Override protected void onResume() {
        super.onResume();
        setLeftImageVisible(false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels every notification this app has shown, new-order alerts included, each time the
        // screen returns to the front.
        notificationManager.cancelAll();
    }

    @Override public void showMessage(String msg) {

    }

    // updates receive flag
    @Subscribe(threadMode = ThreadMode.MAIN) public void changeRejectReceiveOrder(Models.Box state) {
        // The event value must be a non-null Boolean, or the cast and unboxing throw. It is passed
        // with fromServer true, so the saved flag is not read.
        refreshReceiveState((Boolean) state.value, true);
        LogUtil.i("mainact order state mIsReceiveOrder " + state.value);
    }

    /**
     * Static with a weak reference, so queued delayed messages do not keep a finished activity in
     * memory. Once the activity is collected, messages are dropped and the poll is not queued
     * again.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public MessageHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 1002) { // 订单轮询
                    LogUtil.e("service", "message");
                    // Orders are fetched only while push is off, and push is re-initialised on
                    // each such tick; the next tick is queued either way.
                    if (!PushManager.getInstance().isPushTurnedOn(activity)) {
                        activity.fetchOrders();
                        PushManager.getInstance().initialize(activity);
                    }
                    activity.handler.sendEmptyMessageDelayed(1002, 1000 * 60);
                } else if (msg.what == 1001) {
                    activity.backPressedOnce = false;
                }
            }
        }
    }
}
