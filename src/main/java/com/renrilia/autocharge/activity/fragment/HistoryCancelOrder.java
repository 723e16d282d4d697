/*
 * Shows a paged, pull-to-refresh list of orders in a date range, requesting code 4 ten rows at a
 * time and binding each order into the shared row layout. The state label shows text only for
 * state 4, and the icons always use the second of each pair. A refresh sets pageNo back to 1 and
 * each delivered page moves it forward, so load-more asks for the next page, and only page 1
 * clears the adapter. Loads start from onStart, each time the fragment becomes visible, and on a
 * new time range or content-change code 6 from the EventBus. The range is read from the activity
 * whenever either end is empty.
 */
package com.renrilia.autocharge.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.netease.hearttouch.htrefreshrecyclerview.base.HTBaseViewHolder;
import com.netease.hearttouch.htrefreshrecyclerview.viewimpl.HTDefaultVerticalRefreshViewHolder;
import com.renrilia.autocharge.Adapter.BaseListAdapter;
import com.renrilia.autocharge.Adapter.delegate.ViewHolder;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.activity.base.BaseFragment;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.widget.CustomDividerItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 历史工单-已取消
 */

public class HistoryCancelOrder extends BaseFragment implements HTLoadMoreListener, HTRefreshListener, OrderPageView {
    /**
     * Created once in initViews, and it must exist before any refresh reaches requestOrders.
     */
    private OrderPresenter presenter;
    /**
     * Filled by HistoryCancelOrder$$ViewBinder and set back to null by its unbind, which is why
     * the code checks it for null outside setup.
     */
    @Bind(R.id.order__fram_list)
    HTRefreshRecyclerView mRefreshLayout;
    private BaseListAdapter<Order> adapter;
    /**
     * Next page to request, counting from 1: onRefresh sets it to 1 and each showOrders call adds
     * one.
     */
    private int pageNo = 1;
    /**
     * Set in initViews and read by requestOrders whenever the range is missing.
     */
    private BaseActivity activity;
    /**
     * Empty until onGetOrderTimeChange sets it or requestOrders fills it from the activity.
     */
    private String startTime;
    private String endTime;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if an already registered subscriber registers again, so the check comes
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only on a fresh creation; when there is saved state, the list setup and the
        // presenter are skipped.
        if (savedInstanceState == null) {
            initViews();
        }
    }

    private void initViews() {
        activity = (BaseActivity) getActivity();
        setupRefreshLayout();
        // The guard keeps one presenter per fragment instance.
        if (presenter == null) {
            presenter = new OrderPresenter(this);
        }
    }

    public void setupRefreshLayout() {
        // Passing null gives an empty adapter, and rows appear only once showOrders adds data.
        adapter = createAdapter(null);

        HTBaseViewHolder holder = new HTDefaultVerticalRefreshViewHolder(getActivity());
        holder.setRefreshViewBackgroundResId(R.color.colorEE);
        mRefreshLayout.setRefreshViewHolder(holder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRefreshLayout.setLayoutManager(layoutManager);
        mRefreshLayout.addItemDecoration(new CustomDividerItem());
        mRefreshLayout.setAdapter(adapter);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setLoadMoreViewShow(false);
        mRefreshLayout.setEnableScrollOnRefresh(true);
    }

    private BaseListAdapter<Order> createAdapter(List<Order> list) {
        return new BaseListAdapter<Order>(getActivity(), R.layout.layout_common_order_item, list) {
            @Override
            protected void convert(final ViewHolder holder, Order item, int position) {
        /* car owner info */
                final String tipAddress = HistoryCancelOrder.this.getResources().getString(R.string.bottom_dialog_order_address);
                final String ownerAddressStr = TextUtils.isEmpty(item.address) ? "" : item.address;
                final SpannableString address = new SpannableString(tipAddress + "  " + ownerAddressStr);
                // The colour runs from a fixed offset of 5 rather than from the label's length,
                // and the remark uses offset 11 in the same way.
                address.setSpan(new ForegroundColorSpan(HistoryCancelOrder.this.getResources().getColor(R.color.color33)), 5, address.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) holder.getView(R.id.common_orderinfo_tv_address)).setText(address);

                final String tipRemark = HistoryCancelOrder.this.getResources().getString(R.string.bottom_dialog_order_remark);
                final String ownerRemarkStr = TextUtils.isEmpty(item.remark) ? "" : item.remark;
                final SpannableString remark = new SpannableString(tipRemark + "  " + ownerRemarkStr);
                remark.setSpan(new ForegroundColorSpan(HistoryCancelOrder.this.getResources().getColor(R.color.color33)), 11, remark.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) holder.getView(R.id.common_orderinfo_tv_remark)).setText(remark);

                holder.setText(R.id.common_orderinfo_tv_car_own, item.owner);
                holder.setText(R.id.common_orderinfo_tv_phone, item.ownerMobile);
                // "80" shows as "80%", and a null or empty battery shows blank.
                holder.setText(R.id.common_orderinfo_tv_car_soc, TextUtils.isEmpty(item.curbattery) ? "" : item.curbattery + "%");
                holder.setText(R.id.common_orderinfo_tv_car_plate, item.plateNumber);

                holder.setText(R.id.common_orderinfo_tv_pretime, item.prebookTime);
                holder.setText(R.id.common_orderinfo_tv_dispatchtime, item.orderTime);
                holder.setText(R.id.common_orderinfo_tv_order_endtime, item.orderTime);
                holder.setText(R.id.common_orderinfo_tv_order_id, item.orderId);

                // Only state 4 gets a label; any other state shows blank.
                holder.setText(R.id.common_orderinfo_tv_order_state,
                        item.orderState == 4
                                ? "已取消"
                                : "");

                // The icons here ignore orderState: both branches use the second icon of their
                // pair.
                if (TextUtils.isEmpty(item.prebookTime)) {     // 预定时间
                    holder.getView(R.id.common_orderinfo_ll_pretime).setVisibility(View.GONE);
                    holder.getView(R.id.common_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.common_orderinfo_iv_ordertype, R.mipmap.img_shishi2);
                } else {
                    holder.getView(R.id.common_orderinfo_ll_pretime).setVisibility(View.VISIBLE);
                    holder.getView(R.id.common_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.common_orderinfo_iv_ordertype, R.mipmap.img_yuyue2);
                }
            }
        };
    }

    public void requestOrders() {
        // If either end is empty, both ends are reloaded from the activity; for example, a pair
        // from the bus with an empty start also has its end replaced.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            startTime = activity.getUserString("start_time", "");
            endTime = activity.getUserString("end_time", "");
        }
        // 4 is the state the adapter labels; the page size of 10 is what the short-page check in
        // showOrders assumes.
        presenter.loadOrdersByTime(4, pageNo, 10, startTime, endTime);
    }

    @Override
    public void onLoadMore() {
        // pageNo already points at the next page, because showOrders moved it forward.
        LogUtil.i("onLoadMore " + pageNo);
        requestOrders();
    }

    @Override
    public void onRefresh() {
        // Reset before the request so that showOrders treats the result as page 1 and clears the
        // old rows.
        pageNo = 1;
        LogUtil.i("onRefresh " + pageNo);
        requestOrders();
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
        // Reloads on every start while visible and bound.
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

        // Pairs with the registration in onCreate, so events keep arriving while the view is torn
        // down and rebuilt.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHttpStateError(String error, int errno) {
        // Failure path: stops the refresh view and still posts the placeholder event.
        super.onHttpStateError(error, errno);
        setRefreshFinished(true);
        postRefreshEvent();
    }

    @Override
    public void showOrderCancelled(Order order) {

    }

    @Override
    public void showOrderStateChanged(Order order, int oldState, int newState) {

    }

    @Override
    public void showOrders(List<Order> orders, int state) {
        LogUtil.i("orderhistory cancel index " + pageNo);
        // Page 1 replaces the list; later pages append to it.
        if (pageNo == 1) {
            adapter.clearData();
        }

        // A page shorter than 10 passes false, while a full page or a null list passes true; for
        // example, 3 orders give false.
        if (orders != null && orders.size() < 10) {
            setRefreshFinished(false);
        } else {
            setRefreshFinished(true);
        }
        adapter.addData(orders);
        // Moves forward even for an empty or null result.
        ++pageNo;

        // A null list shows no toast and posts no event, while an empty list shows the zero-orders
        // toast and then posts.
        if (orders != null) {
            if (orders.isEmpty()) {
                showToast("工单数为0");
            }
            postRefreshEvent();
        }
    }

    /**
     * Posts an event with no data, signalling only that a load attempt has ended.
     */
    private void postRefreshEvent() {
        EventBus.getDefault().post(new Models.Placeholder());
    }

    @Override
    public void showError(int errCode, String error) {
        // With an empty message, only the refresh view is stopped.
        if (!TextUtils.isEmpty(error)) {
            showToastMsg(error);
        }
        setRefreshFinished(true);
        postRefreshEvent();
    }

    @Override
    public void onConnectionFailed(Exception e) {
        super.onConnectionFailed(e);
        setRefreshFinished(true);
        postRefreshEvent();
    }

    private void setRefreshFinished(boolean finished) {
        // The field is null once the binder's unbind has run.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshCompleted(finished);
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Ending the loading state also completes the refresh view, with true.
        setRefreshFinished(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // There is no first-show skip here: every switch to visible reloads, as long as the view
        // is bound.
        if (isVisibleToUser && mRefreshLayout != null) {
            mRefreshLayout.startAutoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetOrderTimeChange(Models.StringPair pair) {
        // The new range is stored even while hidden; if either end is empty, requestOrders
        // replaces both from the activity.
        startTime = pair.first;
        endTime = pair.second;
        if (getUserVisibleHint() && mRefreshLayout != null) {
            mRefreshLayout.startAutoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderContentChange(Models.IntRef intRef) {
        // Only code 6 reloads this list, and only while it is visible and bound.
        switch (intRef.value) {
            case 6:
                if (getUserVisibleHint() && mRefreshLayout != null) {
                    LogUtil.i("HistoryCancelOrder onOrderContentChange " + intRef.value);
                    mRefreshLayout.startAutoRefresh();
                }
                break;
        }
    }
}
