/*
 * Shows a paged, pull-to-refresh list of orders for one OrderStatus tab and offers per-order
 * actions: navigating to the order, cancelling it, confirming completion and calling the owner.
 * OrderPresenter runs the loads and state changes and reports back through the OrderPageView
 * callbacks. There, showOrders replaces or appends rows depending on pageIndex, and the failure
 * callbacks roll back a failed load-more page. When setOrderTab selects UNDONE, locating starts
 * 500 ms later, and the fix is kept in currentLocation, which navigation and route planning need.
 * A PushManager2 listener and EventBus events trigger reloads; both are registered in
 * onActivityCreated and removed in onDestroy.
 */
package com.renrilia.autocharge.activity.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.lgm.baseframe.common.LogUtil;
import com.netease.hearttouch.htrefreshrecyclerview.HTLoadMoreListener;
import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshListener;
import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshRecyclerView;
import com.netease.hearttouch.htrefreshrecyclerview.base.HTBaseViewHolder;
import com.netease.hearttouch.htrefreshrecyclerview.viewimpl.HTDefaultVerticalRefreshViewHolder;
import com.renrilia.autocharge.Adapter.BaseListAdapter;
import com.renrilia.autocharge.Adapter.delegate.MultiItemTypeAdapter;
import com.renrilia.autocharge.Adapter.delegate.ViewHolder;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.LoginActivity;
import com.renrilia.autocharge.activity.OrderManageActivity.OrderStatus;
import com.renrilia.autocharge.activity.PoiSearchActivity;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.activity.base.BaseFragment;
import com.renrilia.autocharge.notify.LocationHelper;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.notify.NaviLauncher;
import com.renrilia.autocharge.notify.PushManager2;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.models.Order;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own refresh and load-more listener for mRefreshLayout and as the view that
 * OrderPresenter reports to.
 */
public class UndoneOrderFragment extends BaseFragment implements HTLoadMoreListener, HTRefreshListener, OrderPageView{

    @Bind(R.id.order_list)
    HTRefreshRecyclerView mRefreshLayout;

    /**
     * 1-based page of the latest request. onRefresh and pushed orders reset it to 1, onLoadMore
     * raises it before requesting, and restorePage lowers it again when that request fails.
     */
    private int pageIndex = 1;
    /**
     * True only while a load-more request is pending. restorePage uses it to tell a failed
     * load-more from a failed refresh, and showOrders clears it.
     */
    private boolean loadingMore;
    OrderPresenter orderPresenter;
    private BaseListAdapter<Order> orderAdapter;
    private PushManager2.OrderListener orderListener;

    /**
     * Re-enables item clicks 200 ms after one is taken, so a quick double tap opens only one
     * operations dialog. Message 1001 is the only one it acts on.
     */
    private Handler clickGuardHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(1001 == msg.what){
                clickEnabled = true;
            }
        }
    };
    private boolean clickEnabled = true;
    /**
     * Selects the list this fragment shows. Its status code goes with every load. Only UNDONE
     * allows item actions, pushed-order reloads and locating.
     */
    private OrderStatus orderTab = OrderStatus.UNDONE;
    /**
     * Holds only the latest operations dialog, so that onPause and onDestroy can dismiss it. The
     * cancel-reason, confirm and location dialogs are not kept here.
     */
    private AlertDialog actionDialog;
    private CancelReasonListener cancelReasonListener;

    public OrderStatus getOrderTab() {
        return orderTab;
    }

    /**
     * Selecting UNDONE schedules startLocating 500 ms later. The hasMessages check keeps repeated
     * calls from queuing more than one pending start.
     */
    public void setOrderTab(OrderStatus tab) {
        this.orderTab = tab;
        if (orderTab == OrderStatus.UNDONE) {
            if(!locatingHandler.hasMessages(0)){
                locatingHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * Runs the delayed start. It checks orderTab again because the tab may have changed during the
     * wait.
     */
    private Handler locatingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (orderTab == OrderStatus.UNDONE) {
                startLocating();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Created on the first route planning and reused afterwards. Besides the fragment's lifetime,
     * only the navigation failure callback dismisses it.
     */
    private ProgressDialog routeDialog;

    /**
     * Returns early when the fragment is detached. Each call replaces routePlanner and
     * locationHelper with new instances; the previous locating run is stopped.
     */
    private void startLocating() {
        if(getActivity() == null || orderTab != OrderStatus.UNDONE) return;
        // Each run binds a new NaviLauncher to the current activity, so planRoute uses the one
        // from the latest run and finds none before the first run.
        routePlanner = new NaviLauncher((BaseActivity) getActivity());
        if (locationHelper != null) {
            locationHelper.stop();
        }
        locationHelper = new LocationHelper(getActivity());
        locationHelper.setLocationListener(locationListener);
        locationHelper.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushManager2.getInstance().removeListener(orderListener);
        if(clickGuardHandler != null){
            clickGuardHandler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (locationHelper != null) {
            locationHelper.stop();
        }
        dismissActionDialog();
    }



    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh is set when an order-content event arrived while mRefreshLayout was
        // unbound. onRefresh clears it.
        if (needsRefresh) {
            mRefreshLayout.startAutoRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissActionDialog();
    }

    private void dismissActionDialog() {
        if(actionDialog != null && actionDialog.isShowing()){
            actionDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_manage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isRegistered check keeps a repeated onActivityCreated from registering twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A non-null presenter means setup already ran, so the adapter, the list setup, the first
        // load and the push listener are not repeated.
        if (orderPresenter == null) {
            orderPresenter = new OrderPresenter(this);
            orderAdapter = createOrderAdapter(new ArrayList<Order>());
            initRecyclerView();
            // The loading indicator is shown only for the tab whose status code is -2.
            if(orderTab.getStatus() == -2){
                showLoading();
            }
            // The first request asks for 10 orders, as refresh and load-more do, so pages line up.
            orderPresenter.loadOrders(orderTab.getStatus(), pageIndex, 10);

            // A pushed new order on the UNDONE tab reloads page 1 silently and reports state 1,
            // which posts the new-order notification in showOrderStateChanged.
            PushManager2.getInstance().addListener(orderListener = new PushManager2.OrderListener() {
                @Override
                public void onOrderAssigned(Order order) {
                    if (orderTab == OrderStatus.UNDONE) {//在工单交流页面, 收到新工单需要刷新
                        pageIndex = 1;  // showOrders then replaces the list
                        orderPresenter.loadOrdersSilently(orderTab.getStatus(), pageIndex, 10);
                        orderPresenter.changeOrderState(1, order);
                        LogUtil.e("UndoneOrderFragment", "NewOrder+callback");
                    }
                }

                // Left empty because this fragment removes completed and cancelled rows itself, in
                // showOrderStateChanged and showOrderCancelled.
                @Override
                public void onOrderCompleted(Order order) {

                }

                @Override
                public void onOrderCancelled(Order order) {

                }
            });
        }
    }

    /**
     * Connects mRefreshLayout to orderAdapter and to this fragment as refresh and load-more
     * listener. orderAdapter must already exist, as onActivityCreated ensures.
     */
    public void initRecyclerView() {
        HTBaseViewHolder refreshViewHolder = new HTDefaultVerticalRefreshViewHolder(getActivity());
        refreshViewHolder.setRefreshViewBackgroundResId(R.color.foreground_material_dark);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.addItemDecoration(new DividerItemDecoration(getActivity (), DividerItemDecoration.VERTICAL));
        mRefreshLayout.setAdapter(orderAdapter);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setLoadMoreViewShow(true);
        mRefreshLayout.setEnableScrollOnRefresh(true);
        orderAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ViewHolder holder, Object item, int position) {
                // Clicks on other tabs are ignored. On UNDONE, the first click blocks others until
                // the 1001 message arrives.
                if (orderTab == OrderStatus.UNDONE && clickEnabled) {
                    clickEnabled = false;
                    clickGuardHandler.sendEmptyMessageDelayed(1001, 200);

                    // The order is read from the adapter's data at position, not from the item
                    // argument.
                    showOrderOperationsDialog(orderAdapter.getData().get(position));
                }
            }

            @Override
            public boolean onItemLongClick(View view, ViewHolder holder, Object item, int position) {
                // Returning false leaves long clicks unhandled.
                return false;
            }
        });
    }

    /**
     * Used when planRoute has no fix yet. Choosing the positive button calls navigateToPoi, which
     * again checks for a location before opening the search screen.
     */
    private void showLocationUnavailableDialog(final Order order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("暂未定位到您的当前位置，无法计算导航路线，是否查看物流车位置？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateToPoi(order);
            }
        });
        builder.setNegativeButton("否", null);
        builder.create().show();
    }

    private void showOrderOperationsDialog(final Order order) {
        // The indexes of order_oprations_items map to actions: 0 navigates, 1 asks for a cancel
        // reason and 2 asks to confirm completion. Any other index does nothing.
        actionDialog = new AlertDialog.Builder(getContext()).setItems(R.array.order_oprations_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        navigateToPoi(order);
                        break;
                    case 1:
                        showCancelReasonDialog(order);
                        break;
                    case 2:
                        showConfirmCompleteDialog(order);
                        break;
                    default:
                        break;
                }
            }
        }).create();
        if(actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
        }
    }

    /**
     * Opens PoiSearchActivity with the order's coordinates and address as destination and
     * currentLocation as start. Without a fix it shows a toast and restarts locationHelper, which
     * exists only after startLocating has run.
     */
    private void navigateToPoi(Order order) {
        if (currentLocation == null) {
            showToast("暂无定位信息,请稍后重试");
            locationHelper.start();
        } else {
            Intent intent = new Intent(getActivity(), PoiSearchActivity.class);
            LatLng ptEnd = new LatLng(order.latitude, order.longitude);
            // The destination LatLng is stored under PoiSearchActivity's simple class name, so
            // that activity has to read it with the same key.
            intent.putExtra(PoiSearchActivity.class.getSimpleName(), ptEnd);//终点
            intent.putExtra("address", order.address);//终点
            intent.putExtra("curbdLocation", currentLocation);//起点
            startActivity(intent);
        }
    }

    private void showCancelReasonDialog(final Order order) {
        // Only the index into cancel_order_reasons reaches cancelReasonListener, not the reason
        // text. With no listener set, the choice is dropped.
        new AlertDialog.Builder(getContext()).setItems(getResources().getStringArray(R.array.cancel_order_reasons), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(cancelReasonListener != null){
                    cancelReasonListener.onCancelReasonSelected(order, which);
                }
            }
        }).create().show();
    }

    public void setCancelReasonListener(CancelReasonListener cancelReasonListener) {
        this.cancelReasonListener = cancelReasonListener;
    }

    /**
     * Passes the cancellation to the presenter. The row goes away only when the presenter reports
     * back through showOrderCancelled.
     */
    public void cancelOrder(Order order, String cause, int reason) {//取消工单
        orderPresenter.cancelOrder(order, cause, reason);
    }

    private void showConfirmCompleteDialog(final Order order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("请确认工单状态，是否已完成。");
        builder.setPositiveButton("已完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // State 5 marks the order complete. showOrderStateChanged with code 5 then removes its row.
                orderPresenter.changeOrderState(5, order);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void showOrderCancelled(Order order) {//取消工单
        // List.remove matches by equals, so the row goes only if the adapter holds an equal Order.
        // PushManager2 listeners are then told of the cancellation.
        orderAdapter.getData().remove(order);
        orderAdapter.notifyDataSetChanged();
        LogUtil.e("orderstat", "cancelOrder:" + order.orderId);
        PushManager2.getInstance().dispatchOrderCancelled(order);
    }

    @Override
    public void showOrderStateChanged(Order order, int oldState, int code) {
        // Code 1 comes only from the push listener, which already reloaded the list, so it only
        // posts the notification.
        if (code == 1) {//接受工单
            PushManager2.getInstance().showNewOrderNotification(getActivity(), "您有一条新工单,工单号为" + order.orderId);
        }
        // Code 5 comes from the completion dialog. The order leaves this list, and PushManager2
        // listeners are told it is complete.
        if (code == 5) {//完成工单
            orderAdapter.getData().remove(order);
            orderAdapter.notifyDataSetChanged();
            PushManager2.getInstance().dispatchOrderCompleted(order);
        }
    }

    @Override
    public void showOrders(List<Order> orders, int status) {
        loadingMore = false;
        LogUtil.i("onGetOrders pageIndex " + pageIndex);
        if (pageIndex == 1) orderAdapter.clearData();
        if (orders != null && orders.size() < 10) {
            finishRefresh(false);
        } else {
            finishRefresh(true);
        }
        orderAdapter.addData(orders);
    }

    @Override
    public void showError(int errcode, String errmsg) {
        // Like onConnectionFailed and onHttpStateError, this rolls back a failed load-more page
        // and ends the refresh with true. An empty message shows no toast.
        if (!TextUtils.isEmpty(errmsg)) showToastMsg(errmsg);
        restorePage();
        finishRefresh(true);
    }

    @Override
    public void onConnectionFailed(Exception ex) {
        super.onConnectionFailed(ex);
        restorePage();
        finishRefresh(true);
    }

    private void finishRefresh(boolean complete) {
        // The null check covers results that arrive after unbind has cleared mRefreshLayout.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshCompleted(complete);
        }
    }

    /** A failed load-more takes its page back, so the next load-more asks for it again. */
    private void restorePage() {
        // For example, load-more raised pageIndex from 2 to 3 and failed, so it returns to 2. A
        // failed refresh at page 1 stays at 1.
        if (loadingMore && pageIndex > 1) {
            pageIndex--;
        }
        loadingMore = false;
    }

    @Override
    public void onHttpStateError(String errMsg, int errCode) {
        super.onHttpStateError(errMsg, errCode);
        restorePage();
        finishRefresh(true);
    }

    @Override
    public void onError(int code, String message) {
        // Code 10019 opens LoginActivity and finishes the host activity. Any exception there is
        // printed, and the base onError still runs.
        if(code == 10019){//重新登录
            try{
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        super.onError(code, message);
    }

    @Override
    public void onRefresh() {
        needsRefresh = false;
        // Restarts at page 1, so showOrders clears the list before adding the result.
        pageIndex =1;
        LogUtil.i("onRefresh " + pageIndex);
        orderPresenter.loadOrders(orderTab.getStatus(), pageIndex, 10);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, which is why restorePage has to undo it on
        // failure.
        pageIndex++;
        loadingMore = true;

        LogUtil.i("onLoadMore " + pageIndex);
        orderPresenter.loadOrders(orderTab.getStatus(), pageIndex, 10);
    }

    private BaseListAdapter<Order> createOrderAdapter(List<Order> dataList) {
        // convert binds each row from orderAdapter's data at position rather than the orderbean
        // argument. orderAdapter is the field this factory's result is stored in.
        return new BaseListAdapter<Order>(getActivity(), R.layout.item_order_list, dataList) {
            @Override
            protected void convert(ViewHolder holder, Order orderbean, int position) {
                final Order order = orderAdapter.getData().get(position);
                holder.setText(R.id.address, order.address);
                holder.setText(R.id.owner_name, order.owner);
                holder.setText(R.id.owner_phone, order.ownerMobile);
                holder.setText(R.id.cur_battery, order.curbattery);
                holder.setText(R.id.plate_number_view, order.plateNumber);
                holder.setText(R.id.order_time_view, order.orderTime);
                holder.setText(R.id.order_id_view, order.orderId);
                // Listeners are reset on every bind, so a recycled row acts on the order it now
                // shows.
                holder.getView(R.id.nav_img_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        planRoute(order);
                    }
                });
                holder.getView(R.id.owner_phone).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on an empty phone number do nothing.
                        if (!TextUtils.isEmpty(order.ownerMobile)) {
                            callOwner(order, v.getContext());
                        }
                    }
                });

                // only orders in state 0 or 1 can be called or navigated to
                boolean enable = order.orderState == 0 || order.orderState == 1;
                holder.getView(R.id.owner_phone).setEnabled(enable);
                holder.getView(R.id.address).setEnabled(enable);
                holder.getView(R.id.nav_img_view).setEnabled(enable);

                ((TextView)holder.getView(R.id.owner_phone)).setPaintFlags(enable?Paint.UNDERLINE_TEXT_FLAG:0);
            }
        };
    }

    /**
     * With CALL_PHONE granted, it asks for confirmation and then calls directly with ACTION_CALL.
     * Otherwise it opens the dialer with ACTION_DIAL, which needs no permission and leaves placing
     * the call to the user.
     */
    private void callOwner(final Order order, final Context context) {
        // One Intent serves both branches and is filled in only when it is used.
        final Intent intent = new Intent();
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("将要拨打电话：" + order.ownerMobile);
            builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + order.ownerMobile));
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }else{
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + order.ownerMobile));
            context.startActivity(intent);
        }
    }

    /**
     * 规划路线
     */
    public void planRoute(Order order) {
        // Needs both currentLocation and routePlanner, which startLocating creates. Without a fix
        // it offers navigateToPoi instead.
        if (currentLocation != null) {
            if (routeDialog == null) {
                routeDialog = new ProgressDialog(getActivity());
                routeDialog.setTitle("正在计算路线");
            }

            if (!routeDialog.isShowing()) {
                routeDialog.show();
            }
            // Each call replaces the previous callback, and every callback dismisses the same
            // routeDialog.
            routePlanner.setCallback(new NaviLauncher.NaviFailureCallback() {
                @Override
                public void onNaviFailed() {
                    routeDialog.dismiss();
                }
            });

            routePlanner.startNavigation(currentLocation.getLongitude(), currentLocation.getLatitude(), order.longitude, order.latitude);
        } else {
            showLocationUnavailableDialog(order);
        }
    }

    /**
     * Remembers an order-content event that came while mRefreshLayout was unbound, so onResume can
     * act on it.
     */
    private boolean needsRefresh;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderContentChange(Models.IntRef ref){
        LogUtil.i("UndoneOrderFragment onOrderContentChange " );

        // Only values 2, 5 and 6 trigger a reload. Other values are ignored.
        switch (ref.value){
            case 2:
            case 5:
            case 6:
                if(mRefreshLayout != null){
                    mRefreshLayout.startAutoRefresh();
                }else{
                    needsRefresh = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stays null until the first successful fix, and navigation and route planning are refused
     * until then.
     */
    private BDLocation currentLocation;
    private NaviLauncher routePlanner;
    private LocationHelper locationHelper;
    private LocationHelper.LocationListener locationListener = new LocationHelper.LocationListener() {
        @Override
        public void onLocationReceived(BDLocation bdLocation) {
            // After the first fix, locating stops and the listener is detached, so this helper
            // delivers no further fixes until startLocating builds a new one.
            currentLocation = bdLocation;
            locationHelper.stop();
            locationHelper.setLocationListener(null);
        }

        @Override
        public void onLocationFailed(BDLocation bdLocation) {
            // On failure the listener stays attached, so a later locationHelper.start() from
            // navigateToPoi can still deliver a fix.
            locationHelper.stop();
        }
    };
    public interface CancelReasonListener{
        /**
         * position is the index of the chosen entry in cancel_order_reasons.
         */
        void onCancelReasonSelected(Order order, int position);
    }
}
