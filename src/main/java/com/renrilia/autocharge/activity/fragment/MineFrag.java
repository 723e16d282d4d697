/*
 * Account screen that shows the stored plate and user name and lets the user toggle whether new
 * orders are received, open order history, order management or password change, or log out.
 * Turning receiving on calls ChangeReceiveOrderPresenter at once. Turning it off first asks for a
 * reason through a bottom-sheet list or a free-text dialog and keeps it in reason, which
 * getRejectReason exposes together with getReceiveState. A confirmed or loaded state updates three
 * things by hand, the receiveOrder field, the host's stored user boolean and the switch image, and
 * is posted on EventBus as a Models.Box. Logout first loads recent orders so a warning sound can
 * play, then on confirmation clears session data and opens the login screen.
 */
package com.renrilia.autocharge.activity.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.igexin.sdk.PushManager;
import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.http.PersistentCookieStore;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.LoginActivity;
import com.renrilia.autocharge.activity.ModifyPasswordActivity;
import com.renrilia.autocharge.activity.OrderHistoryAct;
import com.renrilia.autocharge.activity.OrderManageActivity;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.activity.base.BaseFragment;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.notify.AppManager;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.notify.NetworkUtil;
import com.renrilia.autocharge.notify.SoundEffectPlayer;
import com.renrilia.autocharge.presenter.ChangeReceiveOrderPresenter;
import com.renrilia.autocharge.presenter.IsReceivePresenter;
import com.renrilia.autocharge.presenter.LogoutPresenter;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.ErrorView;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.view.PhoneView;
import com.renrilia.autocharge.view.RegisterView;
import com.renrilia.autocharge.view.SimpleView;
import com.renrilia.autocharge.widget.BottomSheetDialog;
import com.renrilia.autocharge.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Account page fragment: shows the stored plate and user name, the receive-order switch, and
 * entries for order history, order management, password change and logout. Several view
 * callbacks are reused under names that do not match their role here.
 */
public class MineFrag extends BaseFragment implements AdapterView.OnItemClickListener,
		RegisterView, PhoneView, ErrorView, OrderPageView, SimpleView {

	@Bind(R.id.tv_fram_mine_phonenum) TextView mTvPhonenum;
	@Bind(R.id.tv_fram_mine_plate)    TextView mTvPlate;
	@Bind(R.id.switch_fram_mine_receive_order)  ImageView mSwitchReceiveOrder;
	@Bind(R.id.tv_fram_mine_order_history)         TextView mTvOrderHistory;
	@Bind(R.id.tv_fram_mine_modify_pwd)         TextView mTvModifyPwd;
	@Bind(R.id.tv_fram_mine_logout)         TextView mTvLogout;
	/**
	 * Set in initViews from getActivity(); the plate, user name and receive flag are all read and
	 * written through it, so it must be set before any view callback runs.
	 */
	private BaseActivity host;
	private ChangeReceiveOrderPresenter changeReceivePresenter;
	/**
	 * Local copy of the receive flag; onClick, getReceiveState and getRejectReason read the host's
	 * stored boolean under is_receive_orde directly instead of this field.
	 */
	private boolean receiveOrder;
	private OrderPresenter orderPresenter;
	private LogoutPresenter logoutPresenter;
	/**
	 * Last reason picked from the list or typed in the free-text dialog; it stays set after the
	 * request.
	 */
	private String reason;
	private CustomDialog reasonDialog;
	private View popView;
	private BottomSheetDialog bottomSheet;
	/**
	 * Source for the reason list; the last entry is the one that opens the free-text dialog, so
	 * the catch-all reason has to stay last.
	 */
	private String[] cancelReasons = new String[]{"车辆电池系统故障" ,"车辆电量不足","车辆有安全隐患(待检，待保养)","车辆故障","其他"};
	private ArrayList<String> reasonList=new ArrayList<>();
	private ListView popListView;
	/**
	 * Re-enables the switch when message 0 arrives; holding the fragment weakly lets a queued
	 * message be dropped once the fragment is collected instead of keeping it alive.
	 */
	private static class ReceiveOrderHandler extends Handler {
		private final WeakReference<MineFrag> fragRef;

		public ReceiveOrderHandler(MineFrag frag) {
			this.fragRef = new WeakReference<>(frag);
		}

		@Override public void handleMessage(Message msg) {
			MineFrag frag = fragRef.get();
			if (frag == null) {
				return;
			}
			if (msg.what == 0) {
				frag.mSwitchReceiveOrder.setEnabled(true);
			}
		}
	}
	/**
	 * Built with the no-argument Handler constructor during field initialization, so messages run
	 * on the looper of the thread that constructs the fragment.
	 */
	private ReceiveOrderHandler handler = new ReceiveOrderHandler(this);
	private IsReceivePresenter receiveStatusPresenter;

	@Override  protected int getLayoutId() {
		return R.layout.fragment_mine;
	}
	 @Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Registered once per fragment instance here; onDestroyView and onDestroy both unregister
		 // under the same isRegistered guard, so the second call does nothing.
		 if (!EventBus.getDefault().isRegistered(this)) {
			 EventBus.getDefault().register(this);
		 }
	 }
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews runs only on a fresh creation; after a state restore this method does not
		// create the host, the presenters or the bottom sheet.
		if (savedInstanceState == null) {
			initViews();
		}
	}
	private void initViews() {
		host = (BaseActivity) getActivity();
		changeReceivePresenter = new ChangeReceiveOrderPresenter(this);
		orderPresenter = new OrderPresenter(this);
		receiveStatusPresenter = new IsReceivePresenter(this);
		// The server status arrives later in showReceiveStatus and replaces the stored flag shown just
		// below.
		receiveStatusPresenter.loadReceiveStatus();
		logoutPresenter = new LogoutPresenter(this);
		receiveOrder = host.getUserBoolean("is_receive_orde", false);
		mSwitchReceiveOrder.setImageResource(receiveOrder ? R.mipmap.on : R.mipmap.off);
		refreshUserInfo();
		setupBottomSheet();
	}

	private void refreshUserInfo() {
		mTvPlate.setText(getPlateNo());
		mTvPhonenum.setText(getUserName());
	}

	private void setupBottomSheet() {
		popView = LayoutInflater.from(getActivity()).inflate(R.layout.popview, null);
		bottomSheet = new BottomSheetDialog(getActivity());
		bottomSheet.setContentView(popView);
		Window window = bottomSheet.getWindow();
		// The dialog's design_bottom_sheet container is made transparent so only the inflated
		// popview's own background shows.
		View sheetView = window.findViewById(R.id.design_bottom_sheet);
		sheetView.setBackgroundResource(android.R.color.transparent);
		View cancel = popView.findViewById(R.id.popview_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				bottomSheet.dismiss();
				// Cancelling leaves the stored flag unchanged and reloads receiveOrder from it.
				refreshReceiveState();
			}
		});
		// Copies the fixed reasons into reasonList on a worker thread, then posts message 0 so the
		// handler enables the switch; the adapter below is built over the same list object.
		new Thread(){
			@Override
			public void run() {
				for (int i=0;i<cancelReasons.length;i++){
					reasonList.add(cancelReasons[i]);
				}
				if (reasonList.size()>0) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
		popListView = popView.findViewById(R.id.popview_listview);
		popListView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.popview_city_item, reasonList));
		popListView.setOnItemClickListener(this);
	}

	@OnClick({R.id.switch_fram_mine_receive_order,R.id.tv_fram_mine_modify_pwd,R.id.tv_fram_mine_order_history,R.id.tv_fram_mine_order_manage,R.id.tv_fram_mine_logout})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.switch_fram_mine_receive_order:
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					showToast("网络连接异常");
					return;
				}
				// Stored false sends the request at once with no reason; stored true opens the
				// reason sheet, and a request is sent only after a reason is confirmed. Example:
				// stored true with the sheet already showing matches neither branch, so the tap
				// does nothing.
				if (!host.getUserBoolean("is_receive_orde", false) && bottomSheet!=null) {
					changeReceivePresenter.changeReceiveOrder();
					if (bottomSheet.isShowing()) {
						bottomSheet.dismiss();
					}
				}else if (host.getUserBoolean("is_receive_orde", false) && bottomSheet!=null
						&& !bottomSheet.isShowing()) {
					bottomSheet.show();
				}
				break;
			case R.id.tv_fram_mine_order_history:
				host.openActivityNext(OrderHistoryAct.class);
				break;
			case R.id.tv_fram_mine_order_manage:
				host.openActivityNext(OrderManageActivity.class);
				break;
			case R.id.tv_fram_mine_modify_pwd:
				host.openActivityNext(ModifyPasswordActivity.class);
				break;
			case R.id.tv_fram_mine_logout:
				showLogoutDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (bottomSheet != null && bottomSheet.isShowing()) {
			bottomSheet.dismiss();
		}
		// Also ends the logout warning sound when the screen leaves the foreground.
		SoundEffectPlayer.stopPlayback();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (logoutDialog != null) {
			logoutDialog.dismiss();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any pending message 0 so the handler does not touch the switch after the view is
		// torn down.
		handler.removeCallbacksAndMessages(null);
		if (bottomSheet != null && bottomSheet.isShowing()) {
			bottomSheet.dismiss();
		}
		SoundEffectPlayer.releasePlayer();
		dismissReasonDialog();
		reasonDialog = null;
		bottomSheet = null;
		popView = null;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private boolean refreshReceiveState() {
		// Reloads receiveOrder from the stored flag and returns it; the change-error callbacks
		// call it inside their log lines, so logging also resets the field.
		return receiveOrder = host.getUserBoolean("is_receive_orde", false);
	}
	private AlertDialog logoutDialog;
	private void showLogoutDialog() {
		// Loading recent orders first lets showOrders play the warning sound while this dialog is
		// open; the cancel button and the cancel listener stop it.
		if (orderPresenter != null) {
			orderPresenter.loadRecentOrders();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("退出登陆后将不会再接收到新的工单，确定退出？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					showToast("网络连接异常,退出登录失败");
					return;
				}
				logoutPresenter.logout();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				SoundEffectPlayer.stopPlayback();
			}
		});
		logoutDialog = builder.create();
		logoutDialog.show();
		logoutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				SoundEffectPlayer.stopPlayback();
			}
		});
	}

	@Override public String getPlateNo() {
		return host.getUserString("plate", "");
	}

	@Override
	public void showReceiveStatusError(int errorCode, String message) {

	}

	@Override
	public void showReceiveStatus(String result) {
		// Only the exact string "1" counts as receiving; null or any other value stores false.
		receiveOrder = "1".equals(result);
		host.putUserBoolean("is_receive_orde", receiveOrder);
		mSwitchReceiveOrder.setImageResource(receiveOrder ? R.mipmap.on : R.mipmap.off);
		EventBus.getDefault().post(new Models.Box<>(receiveOrder));
	}

	@Override public int getReceiveState() {
		// Reads the stored flag, not receiveOrder: stored true gives 0, stored false gives 1.
		return host.getUserBoolean("is_receive_orde", false) ? 0 : 1;
	}

	@Override public String getRejectReason() {
		// While the stored flag is false this returns an empty string, even if a reason was picked
		// earlier.
		return host.getUserBoolean("is_receive_orde", false) ?  reason: "";
	}

	@Override public String getUserName() {
		return host.getUserString("username", "");
	}

	@Override
	public void showChangeReceiveError(int errorCode, String message) {
		LogUtil.i("isReceiveOrder onChangeReceiveFailed = " + refreshReceiveState());
		showToast("修改状态失败" + message);
	}

	@Override
	public void onReceiveStateChanged() {
		// Flips the local field instead of reading a server value, so it relies on receiveOrder
		// matching the stored flag when the request was sent; the stored flag is then overwritten
		// with the new value.
		receiveOrder = !receiveOrder;
		showToast(receiveOrder ? "接收新工单" : "拒绝接收新工单");
		mSwitchReceiveOrder.setImageResource(receiveOrder ? R.mipmap.on : R.mipmap.off);
		host.putUserBoolean("is_receive_orde", receiveOrder);
		EventBus.getDefault().post(new Models.Box<>(receiveOrder));
	}

	@Override
	public void showChangeReceiveConnectionError(String result) {
		LogUtil.i("isReceiveOrder onChangeRecConnecFailed = " + refreshReceiveState());
	}

	@Override
	public void showMessage(String result) {
		showToast("退出登录成功");
		new PersistentCookieStore(getActivity()).removeAll();
		host.clearUserData();
		PushManager.getInstance().stopService(getActivity());
		host.openActivityNext(LoginActivity.class);
		AppManager.getInstance().finishAllActivity();
	}

	@Override public void showLogoutError(int errorCode, String message) {
		showToast("退出登录失败 " + message);
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		bottomSheet.dismiss();
		// With the five built-in reasons, positions 0 to 3 go to the confirmation dialog and
		// position 4, the last, opens the free-text dialog.
		if (position == reasonList.size() - 1) {
			showCancelReasonDialog();
		} else {
			onReasonSelected(position);
		}
	}

	private void onReasonSelected(int position) {
		// Kept in a field so getRejectReason can read it when the request is built.
		reason = reasonList.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("是否拒绝接收新工单").setMessage("原因: " + reason);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				changeReceivePresenter.changeReceiveOrder();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	private void showCancelReasonDialog() {
		View view = View.inflate(getActivity(), R.layout.dialog_editother_cancelreason, null);
		LinearLayout changeCarLayout = view.findViewById(R.id.edit_reason_ischangecar_ll);
		// The change-car row of the reason layout does not apply here and is hidden.
		changeCarLayout.setVisibility(View.GONE);
		View ok = view.findViewById(R.id.edit_reason_tv_commit);
		View cancel = view.findViewById(R.id.edit_reason_tv_cancel);
		// The confirmed text is stored in the reason field, which getRejectReason reads.
		final EditText reasonInput = view.findViewById(R.id.edit_reason_et_reason);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				String text = reasonInput.getText().toString().trim();
				// Blank or whitespace-only input shows a toast and keeps the dialog open; nothing
				// is sent.
				if (TextUtils.isEmpty(text)) {
					showToast("请输入拒绝原因");
				} else {
					dismissReasonDialog();
					MineFrag.this.reason = text;
					changeReceivePresenter.changeReceiveOrder();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dismissReasonDialog();
			}
		});
		reasonDialog = new CustomDialog(getActivity(), view, R.style.dialog);
		reasonDialog.show();
	}

	private void dismissReasonDialog() {
		if (reasonDialog != null) {
			reasonDialog.dismiss();
		}
	}

	@Override public void showOrderCancelled(Order order) {

	}

	@Override public void showOrderStateChanged(Order order, int oldState, int newState) {

	}

	@Override
	public void showOrders(List<Order> orders, int state) {
		// Any unfinished order plays the logout warning sound; an empty list only logs the size.
		if (orders.size() > 0) {
			SoundEffectPlayer.playRawResource(host, R.raw.login_out_tip, null);
		}
		LogUtil.i("undone orders size =" + orders.size());
	}

	@Override
	public void showError(int errorCode, String message) {
		// A null or empty message produces no toast.
		if (!TextUtils.isEmpty(message)) {
			showToastMsg(message);
		}
	}

	/**
	 *接收本地广播
	 * 注解工具接收
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHttpReceiveOrderStateChange(Models.ReceiveOrderStateChange event) {
		// Delivered on the main thread; each ReceiveOrderStateChange event reloads the server
		// status, which arrives in showReceiveStatus and overwrites the stored flag.
		receiveStatusPresenter.loadReceiveStatus();
		LogUtil.i("mine fram changeRejectReceiveOrder ");
	}
}
