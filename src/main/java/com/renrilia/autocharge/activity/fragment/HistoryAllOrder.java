/*
 * Shows a paged, pull-to-refresh list of orders in a date range, asking the presenter for code -1
 * ten rows at a time, and binds each order into a row showing its address, remark, owner, battery,
 * times and state label. A refresh sets pageNo back to 1 and each delivered page moves it forward,
 * so load-more asks for the next page, and only page 1 clears the adapter. Loads start from
 * onActivityCreated, from onStart, when the fragment becomes visible again, on a new time range or
 * certain content-change codes from the EventBus, and when a pushed order assignment arrives.
 * Failure callbacks and non-null results stop the refresh view and post a Models.Placeholder
 * event.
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
import com.renrilia.autocharge.notify.PushManager2;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.widget.CustomDividerItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 历史工单-全部
 */

public class HistoryAllOrder extends BaseFragment implements HTLoadMoreListener, HTRefreshListener, OrderPageView {
    /**
     * Created once in initViews, and it must exist before any refresh reaches requestOrders.
     */
    private OrderPresenter presenter;
    /**
     * Filled by HistoryAllOrder$$ViewBinder and set back to null by its unbind, which is why the
     * code checks it for null outside setup.
     */
    @Bind(R.id.order__fram_list)
    HTRefreshRecyclerView mRefreshLayout;
    /**
     * Starts empty; showOrders clears it for page 1 and appends every page it receives.
     */
    private BaseListAdapter<Order> adapter;
    /**
     * Kept so that onDestroyView removes the same instance that initViews registered with
     * PushManager2.
     */
    private PushManager2.OrderListener orderListener;
    /**
     * Next page to request, counting from 1: onRefresh sets it to 1 and each showOrders call adds
     * one, so after pages 1 and 2 arrive it is 3 for the next load-more.
     */
    private int pageNo = 1;
    /**
     * Assigned in initViews during onViewCreated, so it is set before onActivityCreated reads the
     * time range from it.
     */
    private BaseActivity activity;
    /**
     * The range is sent with every request; it is read from the activity on creation and replaced
     * by onGetOrderTimeChange.
     */
    private String startTime;
    private String endTime;
    /**
     * Lets setUserVisibleHint skip its refresh the first time the fragment becomes visible,
     * leaving the first load to onActivityCreated.
     */
    private boolean firstShow = true;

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
        // Runs only on a fresh creation; when there is saved state, the list setup, the presenter
        // and the push listener in initViews are all skipped.
        if (savedInstanceState == null) {
            initViews();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startTime = activity.getUserString("start_time", "");
        endTime = activity.getUserString("end_time", "");
        // Starts the first load through the refresh view; this fragment is its refresh listener,
        // so loading goes through onRefresh.
        mRefreshLayout.startAutoRefresh();
    }

    private void initViews() {
        activity = (BaseActivity) getActivity();
        setupRefreshLayout();
        // The guard keeps one presenter per fragment instance even if initViews runs again for a
        // new view.
        if (presenter == null) {
            presenter = new OrderPresenter(this);
        }

        // Only assignment pushes trigger a reload, and the null check covers pushes that arrive
        // after the view is unbound; completion and cancellation pushes do nothing here.
        PushManager2.getInstance().addListener(orderListener = new PushManager2.OrderListener() {
            @Override
            public void onOrderAssigned(Order order) {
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

    /**
     * convert runs for each bound row and sets every text, visibility and icon, so a recycled row
     * keeps nothing from the order it showed before.
     */
    private BaseListAdapter<Order> createAdapter(List<Order> list) {
        return new BaseListAdapter<Order>(getActivity(), R.layout.layout_common_order_item, list) {
            @Override
            protected void convert(final ViewHolder holder, Order item, int position) {
        /* car owner info */
                final String tipAddress = HistoryAllOrder.this.getResources().getString(R.string.bottom_dialog_order_address);
                // A null or empty address leaves just the label and two spaces.
                final String ownerAddressStr = TextUtils.isEmpty(item.address) ? "" : item.address;
                final SpannableString address = new SpannableString(tipAddress + "  " + ownerAddressStr);
                // The colour runs from a fixed offset of 5 to the end rather than from the label's
                // length, so which part is coloured depends on the length of the address label
                // resource; the remark below uses offset 11 in the same way.
                address.setSpan(new ForegroundColorSpan(HistoryAllOrder.this.getResources().getColor(R.color.color33)), 5, address.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) holder.getView(R.id.common_orderinfo_tv_address)).setText(address);

                final String tipRemark = HistoryAllOrder.this.getResources().getString(R.string.bottom_dialog_order_remark);
                final String ownerRemarkStr = TextUtils.isEmpty(item.remark) ? "" : item.remark;
                final SpannableString remark = new SpannableString(tipRemark + "  " + ownerRemarkStr);
                remark.setSpan(new ForegroundColorSpan(HistoryAllOrder.this.getResources().getColor(R.color.color33)), 11, remark.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) holder.getView(R.id.common_orderinfo_tv_remark)).setText(remark);

                holder.setText(R.id.common_orderinfo_tv_car_own, item.owner);
                holder.setText(R.id.common_orderinfo_tv_phone, item.ownerMobile);
                // The percent sign is added only when a value is present: "80" shows as "80%", and
                // null or empty shows blank.
                holder.setText(R.id.common_orderinfo_tv_car_soc, TextUtils.isEmpty(item.curbattery) ? "" : item.curbattery + "%");
                holder.setText(R.id.common_orderinfo_tv_car_plate, item.plateNumber);

                holder.setText(R.id.common_orderinfo_tv_pretime, item.prebookTime);
                holder.setText(R.id.common_orderinfo_tv_dispatchtime, item.orderTime);
                holder.setText(R.id.common_orderinfo_tv_order_endtime, item.orderTime);
                holder.setText(R.id.common_orderinfo_tv_order_id, item.orderId);

                String stateDesc = "";
                // States 0 and 1 share one label, 4 and 5 each have their own, and any other state
                // leaves the label blank.
                switch (item.orderState) {
                    case 0:
                    case 1:
                        stateDesc = "未完成";
                        break;
                    case 4:
                        stateDesc = "已取消";
                        break;
                    case 5:
                        stateDesc = "已完成";
                        break;
                }
                holder.setText(R.id.common_orderinfo_tv_order_state, stateDesc);

                // Without a prebook time the pre-time row is hidden. In both branches the icon is
                // picked by orderState <= 1, which covers 0, 1 and anything lower, and all higher
                // states get the second icon of the pair.
                if (TextUtils.isEmpty(item.prebookTime)) {     // 预定时间
                    holder.getView(R.id.common_orderinfo_ll_pretime).setVisibility(View.GONE);
                    holder.getView(R.id.common_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.common_orderinfo_iv_ordertype,
                            item.orderState <= 1 ? R.mipmap.img_shishi : R.mipmap.img_shishi2);
                } else {
                    holder.getView(R.id.common_orderinfo_ll_pretime).setVisibility(View.VISIBLE);
                    holder.getView(R.id.common_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.common_orderinfo_iv_ordertype,
                            item.orderState <= 1 ? R.mipmap.img_yuyue : R.mipmap.img_yuyue2);
                }
            }
        };
    }

    /**
     * Passes -1, the current page, a page size of 10 (which the short-page check in showOrders
     * relies on) and the stored range.
     */
    public void requestOrders() {
        presenter.loadOrdersByTime(-1, pageNo, 10, startTime, endTime);
    }

    @Override
    public void onLoadMore() {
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
        // down and rebuilt; the handlers' null checks cover that gap.
        if (EventBus.getDefault().isRegistered(this)) {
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
    public void onHttpStateError(String error, int errno) {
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
        LogUtil.i("orderhistory all index " + pageNo);
        // Page 1 replaces the list; later pages append to it.
        if (pageNo == 1) {
            adapter.clearData();
        }

        // A page shorter than 10 passes false, while a full page or a null list passes true; for
        // example, 7 orders give false and 10 give true.
        if (orders != null && orders.size() < 10) {
            setRefreshFinished(false);
        } else {
            setRefreshFinished(true);
        }
        adapter.addData(orders);
        // Moves forward even for an empty or null result, so the next load-more asks for the
        // following page.
        ++pageNo;

        // A null list shows no toast and posts no event, while an empty list shows the zero-orders
        // toast and then posts the event.
        if (orders != null) {
            if (orders.isEmpty()) {
                showToast("工单数为0");
            }
            postRefreshEvent();
        }
    }

    /**
     * The event carries no data; it only signals that a load attempt has ended.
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
        // The first visible call only clears firstShow, and later ones reload if the view is
        // bound; this can be called before the view exists, hence the null check.
        if (isVisibleToUser) {
            if (mRefreshLayout != null && !firstShow) {
                mRefreshLayout.startAutoRefresh();
            }
            firstShow = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetOrderTimeChange(Models.StringPair pair) {
        // The new range is stored even while hidden, so the next reload from onStart or from
        // becoming visible uses it.
        startTime = pair.first;
        endTime = pair.second;
        if (getUserVisibleHint() && mRefreshLayout != null) {
            mRefreshLayout.startAutoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderContentChange(Models.IntRef intRef) {
        // Only codes 2, 5 and 6 reload this list, and only while it is visible and bound; all
        // other codes are ignored.
        switch (intRef.value) {
            case 2:
            case 5:
            case 6:
                if (getUserVisibleHint() && mRefreshLayout != null) {
                    LogUtil.i("HistoryAllOrder onOrderContentChange " + intRef.value);
                    mRefreshLayout.startAutoRefresh();
                }
                break;
        }
    }
}
