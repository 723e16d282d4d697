/*
 * Shows a paged, pull-to-refresh list of orders whose status matches orderFilter, fetched through
 * OrderPresenter ten per request. onActivityCreated builds the presenter, adapter and list once
 * and requests the first page. onRefresh resets pageIndex to 1 and onLoadMore advances it;
 * showOrders or the error callbacks then end the refresh animation, and restorePage undoes a
 * failed page step. Cancellations pushed through PushManager2 go to the top of the list when the
 * filter is CANCELED, and an EventBus IntRef with value 6 refreshes the list at once or, without a
 * list view, on the next resume.
 */
package com.renrilia.autocharge.activity.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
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
import com.renrilia.autocharge.activity.LoginActivity;
import com.renrilia.autocharge.activity.OrderManageActivity.OrderStatus;
import com.renrilia.autocharge.activity.base.BaseFragment;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.notify.PushManager2;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.OrderPageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CancelOrderFragment extends BaseFragment implements HTLoadMoreListener, HTRefreshListener, OrderPageView {

    /**
     * 1-based page number passed to every loadOrders call; while it is 1, showOrders replaces the
     * rows instead of appending.
     */
    private int pageIndex = 1;
    /**
     * True only between onLoadMore and the answer to that request, so restorePage can tell a
     * failed load-more from a failed refresh.
     */
    private boolean loadingMore;
    @Bind(R.id.order_list)
    HTRefreshRecyclerView mRefreshLayout;

    private BaseListAdapter<Order> orderAdapter;
    /**
     * Kept so onDestroy can remove the same listener instance that onActivityCreated added.
     */
    private PushManager2.OrderListener orderListener;
    OrderPresenter orderPresenter;
    /**
     * Its status code goes into every loadOrders call; it defaults to UNDONE, so a caller wanting
     * another list sets it before onActivityCreated issues the first load.
     */
    private OrderStatus orderFilter = OrderStatus.UNDONE;
    /**
     * Records a refresh request that came while mRefreshLayout was null; onResume acts on it and
     * only onRefresh clears it.
     */
    private boolean needRefresh;

    public void setOrderFilter(OrderStatus orderFilter) {
        this.orderFilter = orderFilter;
    }


    @Override
    public void onDestroy() {
        LogUtil.i("cancelfram onDestroy");
        super.onDestroy();
        // Unhooks the push listener so later pushes no longer insert rows into this fragment's
        // adapter.
        PushManager2.getInstance().removeListener(orderListener);
        // 如果没有接收者注册，将导致注销不会起作用。通过检查事件服务是否有一个事件的特定接收者，以便安全地调用注销。
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Carries out the refresh deferred by onOrderContentChange; the flag stays set until
        // onRefresh runs.
        if (needRefresh) {
            mRefreshLayout.startAutoRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_manage;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 如果没有接收者注册，将导致注销不会起作用。通过检查事件服务是否有一个事件的特定接收者，以便安全地调用注销。
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);   //订阅
        }
        // The presenter doubles as a once-only marker: adapter, list setup, first load and push
        // listener are set up only on the first call for this instance.
        if (orderPresenter == null) {
            orderPresenter = new OrderPresenter(this);
            // The adapter must exist before initRecyclerView, which attaches it to the list.
            orderAdapter = createAdapter(new ArrayList<Order>());
            initRecyclerView();
            // Only a filter whose status code is -2 shows the loading indicator before the first
            // page arrives.
            if (orderFilter.getStatus() == -2) {
                showLoading();
            }
            // The first load asks for 10 orders, as refresh and load-more do, so pages line up.
            orderPresenter.loadOrders(orderFilter.getStatus(), pageIndex, 10);
            PushManager2.getInstance().addListener(orderListener = new PushManager2.OrderListener() {
                @Override
                public void onOrderAssigned(Order order) {

                }

                @Override
                public void onOrderCompleted(Order order) {

                }

                @Override
                public void onOrderCancelled(Order order) { //推送取消订单
                    // Other filters ignore cancellation pushes; index 0 puts the newest
                    // cancellation first, and state 4 leaves the row inactive because only states
                    // 0 and 1 enable its controls.
                    if (orderFilter == OrderStatus.CANCELED) {
                        orderAdapter.addItem(0, order); //adapter中添加一条数据
                        order.orderState = 4;
                        LogUtil.e("CancelOrderFragment", "cancelOrder+callback:" + order.orderId);
                    }
                }
            });
        }
    }

    public void initRecyclerView() {
        HTBaseViewHolder baseViewHolder = new HTDefaultVerticalRefreshViewHolder(getActivity());
        baseViewHolder.setRefreshViewBackgroundResId(R.color.foreground_material_dark);
        mRefreshLayout.setRefreshViewHolder(baseViewHolder);
        mRefreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRefreshLayout.setAdapter(orderAdapter);
        // Both gestures call back into this fragment, so onLoadMore and onRefresh drive every
        // later page request.
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setLoadMoreViewShow(true);
        mRefreshLayout.setEnableScrollOnRefresh(true);
    }

    @Override
    public void showOrderCancelled(Order order) {

    }

    @Override
    public void showOrderStateChanged(Order order, int oldState, int state) {
        // The changed order no longer fits this filtered list, so it is dropped and the whole list
        // redrawn; state 5 is also handed to PushManager2.dispatchOrderCompleted.
        orderAdapter.getData().remove(order);
        orderAdapter.notifyDataSetChanged();
        if (state == 5) {
            PushManager2.getInstance().dispatchOrderCompleted(order);
        }

    }

    @Override
    public void showOrders(List<Order> orders, int state) {
        // Any answer ends the load-more, so restorePage will not step the page back for it.
        loadingMore = false;
        LogUtil.i("onGetOrders pageIndex " + pageIndex);
        // Example: page 1 with 10 orders clears the list, reports more pages and shows 10; page 2
        // with 4 orders keeps them, reports no more and shows 14.
        if (pageIndex == 1) {
            orderAdapter.clearData();
        }
        // A short page means nothing further to load; exactly ten, or a null list, leaves
        // load-more open.
        if (orders != null && orders.size() < 10) {
            finishRefresh(false);
        } else {
            finishRefresh(true);
        }
        orderAdapter.addData(orders);
    }

    @Override
    public void showError(int errorCode, String msg) {
        // hasNext stays true so the user can retry load-more after restorePage has stepped the
        // page back.
        restorePage();
        finishRefresh(true);
    }

    @Override
    public void onConnectionFailed(Exception e) {
        super.onConnectionFailed(e);
        restorePage();
        finishRefresh(true);
    }

    private void finishRefresh(boolean hasNext) {
        // mRefreshLayout is nulled by the view binder's unbind, so an answer arriving after that
        // skips the list update.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshCompleted(hasNext);
        }
    }

    /** A failed load-more takes its page back, so the next load-more asks for it again. */
    private void restorePage() {
        // Example: load-more moves pageIndex from 2 to 3 and fails, so it returns to 2 and the
        // next load-more asks for page 3 again; a failed refresh leaves page 1 alone.
        if (loadingMore && pageIndex > 1) {
            pageIndex--;
        }
        loadingMore = false;
    }

    @Override
    public void onHttpStateError(String errorMsg, int httpCode) {
        restorePage();
        finishRefresh(true);
    }

    @Override
    public void onError(int code, String msg) {
        // Code 10019 opens LoginActivity and closes the host activity; the catch takes what these
        // calls throw when the fragment has no activity.
        if (code == 10019) {
            try {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onError(code, msg);
    }


    @Override
    public void onRefresh() {
        //有下拉刷新，刷新后就不会刚进去就自动刷新。
        needRefresh = false;
        // Back to page 1 so showOrders clears the old rows before adding fresh ones.
        pageIndex = 1;
        LogUtil.i("onRefresh " + pageIndex);
        orderPresenter.loadOrders(orderFilter.getStatus(), pageIndex, 10);
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; loadingMore lets restorePage undo this step if the
        // request fails.
        pageIndex++;
        loadingMore = true;
        LogUtil.i("onLoadMore " + pageIndex);
        orderPresenter.loadOrders(orderFilter.getStatus(), pageIndex, 10);
    }


    private BaseListAdapter<Order> createAdapter(List<Order> orders) {
        return new BaseListAdapter<Order>(getActivity(), R.layout.item_order_list, orders) {
            @Override
            protected void convert(ViewHolder holder, Order order, int position) {
                // Reads the row from orderAdapter at bind time, which is assigned by then because
                // rows bind only after the adapter is attached.
                Order item = orderAdapter.getData().get(position);

                holder.setText(R.id.address, item.address);
                holder.setText(R.id.owner_name, item.owner);
                holder.setText(R.id.owner_phone, item.ownerMobile);
                holder.setText(R.id.cur_battery, item.curbattery);
                holder.setText(R.id.plate_number_view, item.plateNumber);
                holder.setText(R.id.order_time_view, item.orderTime);
                holder.setText(R.id.order_id_view, item.orderId);

                boolean clickable = false;
                // Only states 0 and 1 activate the phone, address and navigation icon and
                // underline the phone; setPaintFlags replaces every paint flag, so 0 drops any
                // others along with the underline.
                if (item.orderState == 0 || item.orderState == 1) {
                    clickable = true;
                }

                holder.getView(R.id.owner_phone).setEnabled(clickable);
                holder.getView(R.id.address).setEnabled(clickable);
                holder.getView(R.id.nav_img_view).setEnabled(clickable);
                ((TextView) holder.getView(R.id.owner_phone)).setPaintFlags(clickable ? Paint.UNDERLINE_TEXT_FLAG : 0);
            }
        };
    }




    /**
     * Delivered on the main thread; only value 6 acts, refreshing at once when the list view
     * exists and otherwise setting needRefresh for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderContentChange(Models.IntRef event) {
        LogUtil.i("CancelOrderFragment onOrderContentChange ");
        switch (event.value) {
            case 6:
                if (mRefreshLayout != null) {
                    mRefreshLayout.startAutoRefresh();
                } else {
                    needRefresh = true;
                }
                break;
        }
    }
}
