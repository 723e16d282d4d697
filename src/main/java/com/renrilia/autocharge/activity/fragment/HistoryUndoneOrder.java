/*
 * Shows a paged, pull-to-refresh list of orders that OrderPresenter loads for state code -2 within
 * a start/end time range, ten per page. Refreshes come from onStart, from becoming visible, from
 * EventBus events for a new time range or order-content values 2, 5 or 6, and from push
 * notifications of an assigned order. onRefresh resets pageIndex to 1 and onLoadMore keeps it;
 * both call loadData. showOrders clears on page 1, appends, advances the page and reports whether
 * more can load. EventBus registration lasts from onCreate to onDestroy, while the push listener
 * lasts from view setup to onDestroyView.
 */
package com.renrilia.autocharge.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.lgm.baseframe.common.LogUtil;
import com.netease.hearttouch.htrefreshrecyclerview.HTLoadMoreListener;
import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshListener;
import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshRecyclerView;
import com.netease.hearttouch.htrefreshrecyclerview.viewimpl.HTDefaultVerticalRefreshViewHolder;
import com.renrilia.autocharge.Adapter.BaseListAdapter;
import com.renrilia.autocharge.Adapter.delegate.ViewHolder;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.activity.base.BaseFragment;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.notify.PushManager2;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.widget.CustomDividerItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryUndoneOrder extends BaseFragment implements HTLoadMoreListener, HTRefreshListener, OrderPageView {

    private BaseListAdapter<Order> orderAdapter;
    /**
     * Kept so the same instance given to addListener can later be handed to removeListener.
     */
    private PushManager2.OrderListener orderListener;
    private OrderPresenter presenter;
    private BaseActivity activity;
    /**
     * Range sent with each request. It is set by onGetOrderTimeChange, or filled in loadData from
     * stored user values when either end is empty.
     */
    private String startTime;
    private String endTime;

    @Bind(R.id.order__fram_list)
    HTRefreshRecyclerView mRefreshLayout;
    /**
     * The 1-based page to request next. It is reset by onRefresh and advanced after every
     * showOrders call.
     */
    private int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus refuses a second registration of the same subscriber, so the check comes first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views, presenter and push listener are set up only on a fresh creation, not when
        // restoring from saved state.
        if (savedInstanceState == null) {
            initViews();
        }

    }

    private void initViews() {
        // The cast gives loadData access to getUserString.
        activity = (BaseActivity) getActivity();
        initRecyclerView();
        if (presenter == null) {
            presenter = new OrderPresenter(this);
        }
        // An assigned order triggers a refresh; completed and cancelled orders are ignored here. A
        // new listener is added each time this setup runs, and onDestroyView removes it.
        PushManager2.getInstance().addListener(orderListener = new PushManager2.OrderListener() {
            @Override
            public void onOrderAssigned(Order order) {
                // The binder's unbind clears this field, so the refresh runs only while the list
                // is bound.
                if (mRefreshLayout != null) {
                    mRefreshLayout.startAutoRefresh();
                }
            }

            @Override
            public void onOrderCompleted(Order order) {

            }

            @Override
            public void onOrderCancelled(Order order) {

            }
        });
    }

    public void initRecyclerView() {
        // Created with no data; showOrders is the only place rows are cleared and added.
        orderAdapter = createAdapter(null);
        HTDefaultVerticalRefreshViewHolder refreshViewHolder = new HTDefaultVerticalRefreshViewHolder(getActivity());
        refreshViewHolder.setRefreshViewBackgroundResId(R.color.colorEE);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.addItemDecoration(new CustomDividerItem());
        mRefreshLayout.setAdapter(orderAdapter);
        // Both gestures route back to this fragment's onLoadMore and onRefresh.
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setLoadMoreViewShow(false);
        mRefreshLayout.setEnableScrollOnRefresh(true);

    }


    private BaseListAdapter<Order> createAdapter(List<Order> list) {
        return new BaseListAdapter<Order>(getActivity(), R.layout.layout_common_order_item, list) {
            @Override
            protected void convert(ViewHolder holder, Order item,  int position) {
                // the text after the label is coloured from a fixed offset
                SpannableString address = new SpannableString(HistoryUndoneOrder.this.getResources().getString(R.string.bottom_dialog_order_address) + "  " + (TextUtils.isEmpty(item.address) ? "" : item.address));
                address.setSpan(new ForegroundColorSpan(HistoryUndoneOrder.this.getResources().getColor(R.color.color33)), 5, address.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) holder.getView(R.id.common_orderinfo_tv_address)).setText(address);
                SpannableString remark = new SpannableString(HistoryUndoneOrder.this.getResources().getString(R.string.bottom_dialog_order_remark) + "  " + (TextUtils.isEmpty(item.remark) ? "" : item.remark));
                remark.setSpan(new ForegroundColorSpan(HistoryUndoneOrder.this.getResources().getColor(R.color.color33)), 11, remark.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) holder.getView(R.id.common_orderinfo_tv_remark)).setText(remark);
                holder.setText(R.id.common_orderinfo_tv_car_own, item.owner);
                holder.setText(R.id.common_orderinfo_tv_phone, item.ownerMobile);
                holder.setText(R.id.common_orderinfo_tv_car_soc, TextUtils.isEmpty(item.curbattery) ? "" : item.curbattery + "%");
                holder.setText(R.id.common_orderinfo_tv_car_plate, item.plateNumber);


                holder.setText(R.id.common_orderinfo_tv_pretime, item.prebookTime);
                holder.setText(R.id.common_orderinfo_tv_dispatchtime, item.orderTime);
                holder.setText(R.id.common_orderinfo_tv_order_endtime, item.orderTime);
                holder.setText(R.id.common_orderinfo_tv_dispatchtime, item.orderTime);
                holder.setText(R.id.common_orderinfo_tv_order_id, item.orderId);
                // The label is filled for orderState 1 or below, such as 0 or 1, and left blank
                // for anything higher.
                holder.setText(R.id.common_orderinfo_tv_order_state, item.orderState <= 1 ? "未完成" : "");
                // Each branch sets both rows' visibility and the icon, so recycled rows carry
                // nothing over from an earlier order. Without a prebook time the prebook row is
                // hidden.
                if (TextUtils.isEmpty(item.prebookTime)) {
                    holder.getView(R.id.common_orderinfo_ll_pretime).setVisibility(View.GONE);
                    holder.getView(R.id.common_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.common_orderinfo_iv_ordertype, R.mipmap.img_shishi);
                } else {
                    holder.getView(R.id.common_orderinfo_ll_pretime).setVisibility(View.VISIBLE);
                    holder.getView(R.id.common_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.common_orderinfo_iv_ordertype, R.mipmap.img_yuyue);
                }

            }
        };
    }


    /**
     * When either end of the range is empty, both are taken from the stored start_time and
     * end_time, defaulting to empty. The page size of 10 must stay equal to the full-page
     * threshold in showOrders.
     */
    public void loadData() {
        if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            startTime = activity.getUserString("start_time", "");
            endTime = activity.getUserString("end_time", "");
        }
        presenter.loadOrdersByTime(-2, pageIndex, 10
                ,startTime,endTime);
    }


    @Override
    public void onLoadMore() {
        LogUtil.i("onLoadMore " + pageIndex);
        loadData();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes showOrders clear the old rows before the first page is added.
        pageIndex = 1;
        LogUtil.i("onRefresh " + pageIndex);
        loadData();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The refresh starts only if the fragment is visible and the list is bound.
        if (getUserVisibleHint() && mRefreshLayout != null) {
            mRefreshLayout.startAutoRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard keeps unregister from running when this fragment is not registered.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // added with the view in onViewCreated, so it goes with the view
        PushManager2.getInstance().removeListener(orderListener);
    }


    @Override
    public void showOrderCancelled(Order order) {

    }

    @Override
    public void showOrderStateChanged(Order order, int oldState, int newState) {

    }

    @Override
    public void showOrders(List<Order> orderList, int state) {
        LogUtil.i("orderhistory undone index " + pageIndex);
        if (pageIndex == 1) {
            orderAdapter.clearData();
        }
        // fewer than a full page of 10 means there is nothing more to load
        if (orderList != null && orderList.size() < 10) {
            finishRefresh(false);
        } else {
            finishRefresh(true);
        }
        orderAdapter.addData(orderList);
        pageIndex++;
        if (orderList != null) {
            if (orderList.isEmpty()) {
                showToast("工单数为0");
            }
            // Also posted by each error callback, so it follows every finished request except one
            // that returned a null list.
            postRefreshEvent();
        }
    }

    private void postRefreshEvent() {
        EventBus.getDefault().post(new Models.Placeholder());
    }

    @Override
    public void showError(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToastMsg(msg);
        }
        finishRefresh(true);
        postRefreshEvent();
    }

    @Override
    public void onConnectionFailed(Exception e) {
        super.onConnectionFailed(e);
        finishRefresh(true);
        postRefreshEvent();
    }

    @Override
    public void onHttpStateError(String msg, int code) {
        super.onHttpStateError(msg, code);
        finishRefresh(true);
        postRefreshEvent();
    }

    /**
     * Presenter callbacks may arrive after unbind has set mRefreshLayout to null.
     */
    private void finishRefresh(boolean hasMore) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshCompleted(hasMore);
        }
    }

    @Override
    public void hideLoading() {
        // Also ends the refresh state, leaving load-more allowed.
        super.hideLoading();
        finishRefresh(true);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mRefreshLayout != null) {
            mRefreshLayout.startAutoRefresh();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetOrderTimeChange(Models.StringPair pair){
        startTime = pair.first;
        endTime = pair.second;
        if (getUserVisibleHint() && mRefreshLayout != null) {
            mRefreshLayout.startAutoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderContentChange(Models.IntRef intRef) {
        // Values 2, 5 and 6 start a refresh while visible; every other value is ignored.
        switch (intRef.value) {
            case 2:
            case 5:
            case 6:
                if (getUserVisibleHint() && mRefreshLayout != null) {
                    LogUtil.i("HistoryUndoneOrder onOrderContentChange " + intRef.value);
                    mRefreshLayout.startAutoRefresh();
                }
                break;
            default:
                break;
        }
    }


}
