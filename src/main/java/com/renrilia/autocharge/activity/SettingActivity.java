/*
 * Runs the settings screen after login. It shows the stored username and plate, switches order
 * receiving on or off through a presenter, asks for a reason before receiving is turned off, and
 * logs the user out. A tap on the switch either asks the server to turn receiving on or opens a
 * bottom sheet of reasons. A picked or typed reason goes into rejectReason, and then the same
 * presenter call is made. Presenter results come back through the view callbacks, which update the
 * switch image, the stored flag and EventBus subscribers. A ReceiveOrderStateChange event reloads
 * the state from the server.
 */
package com.renrilia.autocharge.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.igexin.sdk.PushManager;
import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.http.PersistentCookieStore;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.notify.NetworkUtil;
import com.renrilia.autocharge.notify.SoundPlayer;
import com.renrilia.autocharge.presenter.ChangeReceiveOrderPresenter;
import com.renrilia.autocharge.presenter.IsReceivePresenter;
import com.renrilia.autocharge.presenter.LogoutPresenter;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.ErrorView;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.view.PhoneView;
import com.renrilia.autocharge.view.RegisterView;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.widget.BottomSheetDialog;
import com.statusbar.tint.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen: shows account values, toggles whether new work orders are received, and logs
 * out. The stored "is_receive_orde" flag is the reference value; receiveOrderEnabled is a copy
 * that onReceiveStateChanged flips.
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, RegisterView, PhoneView, ErrorView, OrderPageView {
    @Bind(R.id.tv_act_set_phonenum)
    TextView mTvActSetPhonenum;
    @Bind(R.id.tv_act_set_plate)
    TextView mTvActSetPlate;
    @Bind(R.id.switch_act_set_receive_order)
    ImageView mSwitchReceiveOrder;
    @Bind(R.id.logout)
    TextView mLogout;

    private LogoutPresenter logoutPresenter;
    private ChangeReceiveOrderPresenter changeReceiveOrderPresenter;
    private IsReceivePresenter receiveStatusPresenter;

    private boolean receiveOrderEnabled;
    private SoundPlayer tipSoundPlayer;

    private BottomSheetDialog bottomSheetDialog;
    private View popView;

    private AlertDialog rejectDialog;
    private EditText rejectEditText;
    private String rejectReason;

    /**
     * The five reasons fill the bottom-sheet list in this order. onItemClick treats the last one
     * as the entry that asks for typed text, so it must stay last.
     */
    private String[] rejectReasons = {"车辆电池系统故障", "车辆电量不足", "车辆有安全隐患(待检，待保养)", "车辆故障", "其他"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoggedIn() {
        // The layout is set before initSettings and initAccountInfo because both write to its
        // views. EventBus is registered only here, which is why onDestroy checks isRegistered
        // before unregistering.
        setContentView(R.layout.activity_setting);
        EventBus.getDefault().register(this);
        initSettings();
        initAccountInfo();
        // The switch listener skips both branches while bottomSheetDialog is null, so it acts only
        // once initPopView has built the sheet.
        initPopView();
    }

    private void initSettings() {
        setTitle("我的");
        StatusBarTint.setColor(this, getResources().getColor(R.color.color_wtm_main_green), false);
        changeReceiveOrderPresenter = new ChangeReceiveOrderPresenter(this);
        orderPresenter = new OrderPresenter(this);
        receiveStatusPresenter = new IsReceivePresenter(this);
        logoutPresenter = new LogoutPresenter(this);

        // The switch image starts from the stored flag and defaults to off when nothing is stored.
        // The server's value replaces it only when showReceiveStatus runs.
        receiveOrderEnabled = getUserBoolean("is_receive_orde", false);
        mSwitchReceiveOrder.setImageResource(receiveOrderEnabled ? R.mipmap.on : R.mipmap.off);
        mSwitchReceiveOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(SettingActivity.this)) {
                    showToast("网络连接异常");
                } else {
                    // Both checks read the stored flag, not receiveOrderEnabled. If the stored
                    // flag is off, the change is requested with no reason and any open sheet is
                    // closed. If it is on, the reason sheet opens instead, and the request is sent
                    // only after a reason is picked or typed.
                    if (!getUserBoolean("is_receive_orde", false) && bottomSheetDialog != null) {
                        changeReceiveOrderPresenter.changeReceiveOrder();
                        if (bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
                    }
                    if (getUserBoolean("is_receive_orde", false) && bottomSheetDialog != null && !bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.show();
                    }
                }
            }
        });
    }


    private void initAccountInfo() {
        mTvActSetPlate.setText(getPlateNo());
        mTvActSetPhonenum.setText(getUserName());

        // Created once. onDestroy closes it and sets it to null, and showOrders checks for that
        // before playing.
        if (tipSoundPlayer == null) {
            tipSoundPlayer = new SoundPlayer(this, "login_out_tip");
        }
    }

    private void initPopView() {
        popView = LayoutInflater.from(this).inflate(R.layout.popview, null);
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(popView);
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        popView.findViewById(R.id.popview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Cancelling sends no request, so receiveOrderEnabled is resynced from the stored
                // flag.
                refreshReceiveOrderFlag();
            }
        });


        // A background thread copies the five reasons into reasonList. If any were copied, it
        // posts message 0 so that uiHandler enables the switch on the main thread.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < rejectReasons.length; i++) {
                    reasonList.add(rejectReasons[i]);
                }

                if (reasonList.size() > 0) {
                    uiHandler.sendEmptyMessage(0);

                }
            }
        }.start();

        popListView = popView.findViewById(R.id.popview_listview);
        // ArrayAdapter reads from reasonList itself, so the entries the thread adds are the ones
        // the list shows.
        popListView.setAdapter(new ArrayAdapter<String>(this, R.layout.popview_city_item, reasonList));
        popListView.setOnItemClickListener(SettingActivity.this);

    }

    /**
     * Receives clicks from the three views wired by the view binder. Any other id matches no case
     * and does nothing.
     */
    @Override
    @OnClick({R.id.logout, R.id.tv_act_set_modify_pwd, R.id.img_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                showLogoutConfirm();
                break;
            case R.id.tv_act_set_modify_pwd:
                openActivityNext(ModifyPasswordActivity.class);
                break;
            case R.id.img_left:
                backToOrderManage();
                break;

        }
    }

    /**
     * 退出登录
     */
    private void showLogoutConfirm() {
        // Recent orders are loaded as the confirm dialog opens. If any come back, showOrders plays
        // the logout tip sound while the user decides.
        orderPresenter.loadRecentOrders();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("退出登陆后将不会再接收到新的工单，确定退出？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The network is checked only when the user confirms. Without a connection no
                // logout request is sent and the session stays.
                if (!NetworkUtil.isNetworkAvailable(SettingActivity.this)) {
                    showToast("网络连接异常,退出登录失败");
                } else {
                    logoutPresenter.logout();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        backToOrderManage();
    }

    /**
     * Back and the title's left image both open OrderManageActivity and finish this screen.
     */
    private void backToOrderManage() {
        openActivityPrevious(OrderManageActivity.class);
        finish();
    }

    private OrderPresenter orderPresenter;
    private ArrayList<String> reasonList = new ArrayList<>();
    private ListView popListView;
    /**
     * Created on the main thread with that thread's looper, so the worker thread in initPopView
     * posts here instead of touching views itself.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mSwitchReceiveOrder.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops message 0 from reaching the switch after destruction.
        // Open dialogs are dismissed so their windows do not outlive the activity.
        uiHandler.removeCallbacksAndMessages(null);
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
        if (tipSoundPlayer != null) {
            tipSoundPlayer.close();
            tipSoundPlayer = null;
        }
        if (rejectDialog != null) {
            rejectDialog.dismiss();
            rejectDialog = null;
        }

        bottomSheetDialog = null;
        popView = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reason sheet closes whenever the screen leaves the foreground. The stored flag is
        // unchanged, so the next tap starts over.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();

    }

    @Override
    public String getPlateNo() {
        return getLoginString("plate", "");
    }

    @Override
    public void showReceiveStatusError(int errorCode, String result) {

    }

    @Override
    public void showReceiveStatus(String msg) {
        // Only "1" means on; any other value, including null, shows off. The stored flag follows,
        // so the next toggle starts from the server's state.
        receiveOrderEnabled = "1".equals(msg) ? true : false;
        putUserBoolean("is_receive_orde", receiveOrderEnabled);
        mSwitchReceiveOrder.setImageResource(receiveOrderEnabled ? R.mipmap.on : R.mipmap.off);
    }


    @Override
    public int getReceiveState() {
        // Maps the stored flag to its opposite as an int: a stored false gives 1, a stored true
        // gives 0.
        return !getUserBoolean("is_receive_orde", false) ? 1 : 0;
    }

    @Override
    public String getRejectReason() {
        // Returns an empty reason when the stored flag is false. Otherwise it returns the last
        // reason picked or typed, which is null if none has been chosen yet.
        return !getUserBoolean("is_receive_orde", false) ? "" : rejectReason;
    }


    @Override
    public String getUserName() {
        return getLoginString("username", "");
    }

    @Override
    public void showChangeReceiveError(int errorCode, String errorMsg) {
        // refreshReceiveOrderFlag runs while the log message is built and reloads
        // receiveOrderEnabled from the stored flag after the failed change. Removing this log line
        // would also drop that resync.
        LogUtil.i("isReceiveOrder onChangeReceiveFailed = " + refreshReceiveOrderFlag());
        // Error code 10019 sends the user to LoginActivity and closes this screen. Any other code
        // only shows a toast.
        if (errorCode == 10019) {
            showToast(errorMsg);
            openActivityNext(LoginActivity.class);
            finish();
        } else {
            showToast("修改状态失败" + errorMsg);
        }
    }

    private boolean refreshReceiveOrderFlag() {
        receiveOrderEnabled = getUserBoolean("is_receive_orde", false);
        return receiveOrderEnabled;
    }

    @Override
    public void onReceiveStateChanged() {
        // Called after a successful change. It flips the in-memory copy instead of reading the
        // server, so receiveOrderEnabled must match the stored flag before each request; the
        // cancel, error and status paths keep the two in line. The new value is then stored and
        // posted on EventBus.
        receiveOrderEnabled = !receiveOrderEnabled;
        showToast(receiveOrderEnabled ? "接收新工单" : "拒绝接收新工单");
        mSwitchReceiveOrder.setImageResource(receiveOrderEnabled ? R.mipmap.on : R.mipmap.off);
        putUserBoolean("is_receive_orde", receiveOrderEnabled);
        EventBus.getDefault().post(new Models.Box<>(receiveOrderEnabled));

    }

    @Override
    public void showChangeReceiveConnectionError(String errorMsg) {
        showToast("连接失败");
        // As in showChangeReceiveError, the resync happens inside the log call.
        LogUtil.i("isReceiveOrder onChangeRecConnecFailed = " + refreshReceiveOrderFlag());
    }

    @Override
    public void showMessage(String msg) {
        showToast("退出登录成功");
        // On logout success, the cookie store, user data and push service are cleared before
        // LoginActivity opens. A GenericBox(true) event goes to other EventBus subscribers before
        // this screen finishes.
        new PersistentCookieStore(context).removeAll();
        clearUserData();
        PushManager.getInstance().stopService(context);
        openActivityNext(LoginActivity.class);
        EventBus.getDefault().post(new Models.GenericBox<>(true));
        finish();
    }

    @Override
    public void showLogoutError(int errorCode, String errorMsg) {
        // As in showChangeReceiveError, code 10019 goes straight to LoginActivity. Other codes
        // show a toast and leave the user logged in.
        if (errorCode == 10019) {
            showToast(errorMsg);
            openActivityNext(LoginActivity.class);
            finish();
        } else {
            showToast("退出登录失败 " + errorMsg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bottomSheetDialog.dismiss();
        // the last entry lets the user type a custom reason
        if (position == (reasonList.size() - 1)) {
            showCustomRejectDialog();
        } else {
            showRejectReasonDialog(position);
        }
    }

    private void showRejectReasonDialog(int position) {
        // The chosen reason is stored before the dialog shows, so getRejectReason returns it when
        // the user confirms. Cancelling leaves it set but sends nothing.
        rejectReason = reasonList.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否拒绝接收新工单").setMessage("原因: " + rejectReason);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeReceiveOrderPresenter.changeReceiveOrder();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private void showCustomRejectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inputView = View.inflate(this, R.layout.dialog_input_rejectreason, null);
        rejectEditText = inputView.findViewById(R.id.et_dialog_input_rejectreason);
        Button okButton = inputView.findViewById(R.id.dialog_set_psw_btn_ok);
        Button cancelButton = inputView.findViewById(R.id.dialog_set_psw_btn_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = rejectEditText.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    showToast("请输入拒绝原因");
                } else {
                    // Only a non-blank trimmed entry replaces rejectReason and sends the change.
                    // An empty entry keeps the dialog open and shows a prompt.
                    rejectReason = input;
                    changeReceiveOrderPresenter.changeReceiveOrder();
                    rejectDialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectDialog.dismiss();
            }
        });

        builder.setView(inputView);

        // builder.show() returns the dialog it displays. The button listeners dismiss through this
        // field, which is set before any click can reach them.
        rejectDialog = builder.show();

    }

    /**
     * The order-cancelled and state-changed callbacks do nothing here; only showOrders reacts to
     * order results.
     */
    @Override
    public void showOrderCancelled(Order order) {

    }

    @Override
    public void showOrderStateChanged(Order order, int oldState, int newState) {

    }

    @Override
    public void showOrders(List<Order> orders, int state) {
        // tipSoundPlayer is null once onDestroy has run, so a late result plays nothing.
        if (orders.size() > 0 && tipSoundPlayer != null) {
            tipSoundPlayer.play("login_out_tip");
        }
        LogUtil.i("undone orders size =" + orders.size());
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        // Only non-empty messages are shown, and errorCode is not used.
        if (!TextUtils.isEmpty(errorMsg)) {
            showToastMsg(errorMsg);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHttpReceiveOrderStateChange(Models.ReceiveOrderStateChange event) {
        // Runs on the main thread. It reloads the receive state from the server, and the result
        // arrives in showReceiveStatus, which updates the switch and the stored flag.
        receiveStatusPresenter.loadReceiveStatus();
        LogUtil.i("settingact changeRejectReceiveOrder ");
    }

}
