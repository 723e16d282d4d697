/*
 * Shows finished and cancelled orders from the start of yesterday until now, newest first, in a
 * pull-to-refresh list. Each page takes two presenter calls with a page size of 5. A refresh or
 * load-more asks for finished orders (state 5), and showOrders keeps that result and then asks for
 * cancelled orders (state 4). When the cancelled response arrives, showOrders merges both lists
 * with the rows already shown, sorts them and advances pageIndex. Push callbacks put new completed
 * or cancelled orders at the top, and EventBus events start an automatic refresh. Every error path
 * returns loadState to 5, so the next request starts again with the finished step.
 */
package com.renrilia.autocharge.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.renrilia.autocharge.notify.DateUtil;
import com.renrilia.autocharge.notify.DateUtils;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.notify.PushManager2;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.BareView;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.widget.CustomDividerItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderFragFinished extends BaseFragment implements HTLoadMoreListener, HTRefreshListener, OrderPageView,BareView {
    @Bind(R.id.order__fram_list)
    HTRefreshRecyclerView mRefreshLayout;

    private int pageIndex=1;
    private boolean hasMore;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private String startTime;
    private String endTime;
    // 5: finished orders are being loaded, 4: cancelled orders are being loaded
    private int loadState=5;
    private OrderPresenter presenter;
    private BaseListAdapter<Order> adapter;
    private PushManager2.OrderListener orderListener;
    private BaseActivity baseActivity;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On restore with saved state, initViews is skipped, so the presenter, adapter and push
        // listener stay unset for this instance.
        if (savedInstanceState == null) {
            initViews();
        }
    }
    private void initViews() {
        baseActivity= (BaseActivity) getActivity();
        setupRecyclerView();
        // The presenter is created once and reused across view recreations.
        if (presenter==null)
            presenter=new OrderPresenter(this);

        // start of yesterday
        startCalendar= Calendar.getInstance();
        startCalendar.add(Calendar.DATE, -1);
        startCalendar.set(Calendar.HOUR_OF_DAY, 00);
        startCalendar.set(Calendar.MINUTE,00);
        startCalendar.set(Calendar.SECOND,00);
        // startTime is fixed here and never moved by refresh or load-more; only endTime advances.
        // Milliseconds are not reset, but the pattern drops them.
        startTime= DateUtils.formatDate(startCalendar.getTime(),"yyyy-MM-dd HH:mm:ss");

        // The anonymous listener is kept in orderListener so onDestroyView can remove the same
        // instance. Each callback forces orderState so convert shows the right label, then
        // prepends the order at position 0 without re-sorting.
        PushManager2.getInstance().addListener(orderListener = new PushManager2.OrderListener() {
            @Override
            public void onOrderAssigned(Order order) {

            }

            @Override
            public void onOrderCompleted(Order order) {
                LogUtil.e("OrderFragFinished done","doneOrder+callback:"+order.orderId);
                order.orderState=5;
                adapter.addItem(0,order);
            }

            @Override
            public void onOrderCancelled(Order order) {
                LogUtil.e("OrderFragFinished cancel ","cancelOrder+callback:"+order.orderId);
                order.orderState=4;
                adapter.addItem(0,order);
            }
        });
    }
    /**
     * Called before every request so the query window ends at the moment the request is made.
     */
    private void updateEndTime(){
        endCalendar=Calendar.getInstance();
        endTime=DateUtils.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm:ss");
    }






    /**
     * The adapter starts with a null list and is filled by showOrders. The load-more footer view
     * is hidden, but this fragment still receives both load-more and refresh callbacks.
     */
    public void setupRecyclerView() {
        adapter = createAdapter(null);
        HTBaseViewHolder headerViewHolder = new HTDefaultVerticalRefreshViewHolder(getActivity());
        headerViewHolder.setRefreshViewBackgroundResId(R.color.colorEE);
        mRefreshLayout.setRefreshViewHolder(headerViewHolder);
        mRefreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.addItemDecoration(new CustomDividerItem());
        mRefreshLayout.setAdapter(adapter);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setLoadMoreViewShow(false);
        mRefreshLayout.setEnableScrollOnRefresh(true);

    }


    private BaseListAdapter<Order> createAdapter(List<Order> orderList) {
        return new BaseListAdapter<Order>(getActivity(), R.layout.layout_common_order_item, orderList){
            @Override
            protected void convert(ViewHolder holder, Order item, int position) {

                SpannableString addressString=new SpannableString(OrderFragFinished.this.getResources().getString(R.string.bottom_dialog_order_address)
                        + "  " + (TextUtils.isEmpty(item.address)?"":item.address));
                // Colors from character 5 to the end of the text. The start must not exceed the
                // string's length, or setSpan throws.
                addressString.setSpan(new ForegroundColorSpan(OrderFragFinished.this.getResources().getColor(R.color.color33)), 5,
                        addressString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView)holder.getView(R.id.common_orderinfo_tv_address)).setText(addressString);

                SpannableString remarkString=new SpannableString(OrderFragFinished.this.getResources().getString(R.string.bottom_dialog_order_remark)
                        + "  " + (TextUtils.isEmpty(item.remark)?"":item.remark));
                // Same as the address line, but the color starts at character 11.
                remarkString.setSpan(new ForegroundColorSpan(OrderFragFinished.this.getResources().getColor(R.color.color33)), 11,
                        remarkString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView)holder.getView(R.id.common_orderinfo_tv_remark)).setText(remarkString);
                holder.setText(R.id.common_orderinfo_tv_car_own,item.owner);
                holder.setText(R.id.common_orderinfo_tv_phone,item.ownerMobile);
                // curbattery gets a percent sign, for example "80" shows as "80%". An empty value
                // shows nothing.
                holder.setText(R.id.common_orderinfo_tv_car_soc, TextUtils.isEmpty(item.curbattery)?"":(item.curbattery+"%"));
                holder.setText(R.id.common_orderinfo_tv_car_plate,item.plateNumber);
                holder.setText(R.id.common_orderinfo_tv_pretime,item.prebookTime);
                holder.setText(R.id.common_orderinfo_tv_dispatchtime,item.orderTime);
                holder.setText(R.id.common_orderinfo_tv_order_endtime,item.orderTime);
                holder.setText(R.id.common_orderinfo_tv_order_id,item.orderId);
                // State 4 shows the cancelled label; any other state, including the default 5,
                // shows the finished label.
                holder.setText(R.id.common_orderinfo_tv_order_state,item.orderState==4?"已取消":"已完成");
                // An empty prebookTime hides the pre-time row and uses the first icon. Otherwise
                // both time rows show with the other icon.
                if (TextUtils.isEmpty(item.prebookTime)){
                    holder.getView(R.id.common_orderinfo_ll_pretime).setVisibility(View.GONE);
                    holder.getView(R.id.common_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.common_orderinfo_iv_ordertype,R.mipmap.img_shishi2);
                }else {
                    holder.getView(R.id.common_orderinfo_ll_pretime).setVisibility(View.VISIBLE);
                    holder.getView(R.id.common_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.common_orderinfo_iv_ordertype,R.mipmap.img_yuyue2);
                }

            }
        };
    }

    /**
     * Keeps pageIndex, which showOrders advanced after the last complete page. Only the finished
     * step is requested here; the cancelled step follows from showOrders.
     */
    @Override
    public void onLoadMore() {
        LogUtil.i("onLoadMore "+pageIndex);
        loadState=5;
        updateEndTime();
        presenter.loadOrdersByTime(loadState, pageIndex, 5,startTime,endTime);
    }

    @Override
    public void onRefresh() {
        // Back to the first page; the old rows are cleared only when page 1's cancelled response
        // arrives, so they stay visible until then.
        pageIndex=1;
        LogUtil.i("onRefresh "+pageIndex);
        loadState=5;
        updateEndTime();
        presenter.loadOrdersByTime(loadState, pageIndex, 5,startTime,endTime);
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

        // Auto-refresh only runs when the fragment is marked visible to the user.
        if (getUserVisibleHint()){
            if (mRefreshLayout!=null)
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
        // Pairs with the registration in onCreate.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // added with the view in onViewCreated, so it goes with the view
        PushManager2.getInstance().removeListener(orderListener);
    }

    @Override
    public void onHttpStateError(String errorMsg, int httpCode) {
        // Ends the refresh with load-more enabled and restarts the two-step cycle at the finished
        // step. pageIndex is not advanced, so the next load-more asks for the same page again.
        super.onHttpStateError(errorMsg, httpCode);
        finishRefresh(true);
        loadState=5;
    }
    @Override
    public void showOrderCancelled(Order order) {

    }
    @Override
    public void showOrderStateChanged(Order order, int oldState, int state) {

    }
    /**
     * The state argument is ignored; which step this response belongs to is decided by loadState
     * alone.
     */
    @Override
    public void showOrders(List<Order> orders, int state) {
        // This is the first response of a page. The finished list is kept in finishedOrders until
        // the cancelled list arrives.
        if (5==loadState){
            // finished orders arrived, now load the cancelled ones of the same page
            loadState=4;
            updateEndTime();
            // This second request goes through loadOrdersByTimeSilently with the same page and
            // time window.
            presenter.loadOrdersByTimeSilently(loadState, pageIndex, 5,startTime,endTime);
            LogUtil.i("order done index "+pageIndex);
            // Kept for the cancelled response: load-more ends only when both lists come back short.
            if (orders!=null && orders.size()<5){
                hasMore=false;
            }else{
                // A null list counts as full, so hasMore is true.
                hasMore=true;
            }
            // Stores the list reference itself, not a copy, for the merge in the cancelled branch.
            finishedOrders=orders;
        } else{
            LogUtil.i("order canceled index "+pageIndex);
            // On the first page the old rows are dropped before the merge below reads
            // adapter.getData(), so a refresh replaces the list instead of appending to it.
            if (pageIndex==1)
                adapter.clearData();

            // For example, 5 cancelled orders keep load-more on, and 2 turn it off unless the
            // finished list of this page was full.
            if (orders!=null && orders.size()<5 && !hasMore){
                hasMore=false;
            }else{
                hasMore=true;
            }

            finishRefresh(hasMore);

            // The new list holds cancelled orders plus everything already shown plus the finished
            // orders kept from the first response. A null list adds nothing.
            if (orders==null)
                orders=new ArrayList<>();
            // Rows already shown are merged and re-sorted together with the new ones, so earlier
            // pages and pushed orders also end up in time order.
            orders.addAll(adapter.getData());
            if (finishedOrders!=null)
                orders.addAll(finishedOrders);

            // newest order first
            Collections.sort(orders, new Comparator<Order>() {
                @Override
                public int compare(Order l, Order r) {
                    return compareOrders(l,r);
                }
                int compareOrders(Order l, Order r){
                    // Positive when l is earlier, so later orderTime values sort first; 0 for the same time.
                    return DateUtil.parseDate(r.orderTime).compareTo(DateUtil.parseDate(l.orderTime));
                }
            });

            // The merged and sorted list replaces the adapter contents in one step.
            adapter.clearData();
            adapter.addData(orders);
            loadState=5;
            // Advanced only after both responses of a page have arrived; the next onLoadMore asks
            // for the following page.
            pageIndex++;

        }

    }
    @Override
    public void showError(int errorCode, String msg) {
        // The toast is skipped for an empty or null message; the refresh is still ended.
        if (!TextUtils.isEmpty(msg)){
            showToastMsg(msg);

        }
        finishRefresh(true);
        loadState=5;
    }

    @Override
    public void onConnectionFailed(Exception e) {
        super.onConnectionFailed(e);
        finishRefresh(true);
        loadState=5;
    }

    /**
     * mRefreshLayout is null after the binder's unbind has run, so late responses are ignored
     * here.
     */
    private void finishRefresh(boolean autoLoadMore){
        if (mRefreshLayout!=null)
            mRefreshLayout.setRefreshCompleted(autoLoadMore);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Every hideLoading also ends the refresh, with load-more enabled.
        finishRefresh(true);
    }

    /**
     * Holds the finished orders of the current page between the two responses. It is reassigned on
     * every finished response, including to null.
     */
    private List<Order> finishedOrders=new ArrayList<>();
    /**
     * Runs on the main thread. Values 5 and 6 start an automatic refresh; any other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderContentChange(Models.IntRef ref){
        switch (ref.value){
            case 5:
            case 6:
                if (mRefreshLayout!=null) {
                    mRefreshLayout.startAutoRefresh();
                    LogUtil.i("OrderFragFinished onOrderContentChange " + ref.value);
                }
                break;
            default:
                break;
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckedChange(Models.IntValue event){
        switch (event.value){
            // Only value 1 triggers a refresh; no view means the event is dropped.
            case 1:
                if (mRefreshLayout!=null)
                    mRefreshLayout.startAutoRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
