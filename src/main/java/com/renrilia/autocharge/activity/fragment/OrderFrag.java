/*
 * Shows a paged list of orders in a pull-to-refresh recycler, fetching 10 at a time through
 * OrderPresenter and getting the results back through the view callbacks. A refresh resets
 * pageIndex to 1 and its reply clears the list, while load more asks for pageIndex, which every
 * reply advances. Push callbacks, EventBus events and onStart start refreshes. Each row's action
 * button moves an order through accepting, arriving and completing, each step behind a confirm
 * dialog. The map screen opens only after a location fix has been taken.
 */
package com.renrilia.autocharge.activity.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.renrilia.autocharge.activity.OrderDetailAct;
import com.renrilia.autocharge.activity.PoiSearchActivity;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.activity.base.BaseFragment;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.notify.LocationHelper;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.notify.PushManager2;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.view.BareView;
import com.renrilia.autocharge.view.OrderDetailView;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.widget.CustomDividerItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
订单列表
 */
public class OrderFrag extends BaseFragment implements HTLoadMoreListener, HTRefreshListener, OrderDetailView, OrderPageView, BareView {
    /**
     * Filled by OrderFrag$$ViewBinder and set back to null on unbind, which is why later uses
     * check it for null.
     */
    @Bind(R.id.order__fram_list)
    HTRefreshRecyclerView mRefreshLayout;

    private BaseActivity parentActivity;
    /**
     * Holds the orders on screen; it is created empty in initRefreshView and filled by showOrders
     * and the push listener.
     */
    private BaseListAdapter<Order> orderAdapter;
    private PushManager2.OrderListener orderListener;
    /**
     * Next 1-based page to request: onRefresh resets it to 1 and every showOrders reply adds 1, so
     * load more asks for the page after the last reply.
     */
    private int pageIndex = 1;
    /**
     * Sent as the state filter with each request and compared with the state echoed back by
     * showOrders; nothing in this class changes it from -2, so the completed and cancelled
     * callbacks always append.
     */
    private int orderStateFilter = -2;  //筛选 订单状态
    private OrderPresenter orderPresenter;
    /**
     * Keeps the first fix; the location listener stops the helper after one result, and
     * showOrderOnMap restarts it while this is still null.
     */
    private BDLocation currentLocation;
    private LocationHelper locationHelper;//定位


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment and unregistered in onDestroy, so the subscriptions last as
        // long as the fragment, not its view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs only when there is no saved state.
        if (savedInstanceState == null) {
            initViews();
        }
    }

    private void initViews() {
        parentActivity = (BaseActivity) getActivity();

        initRefreshView();

        // Created only if missing, so the fragment keeps one presenter.
        if (orderPresenter == null) {
            orderPresenter = new OrderPresenter(this);
        }

        // The first page of 10 is requested through the refresh, so the one onStart may start
        // while it is under way is dropped. The reply moves pageIndex to 2.
        mRefreshLayout.startAutoRefresh();

        // Kept in a field so that onDestroyView can remove the same instance.
        PushManager2.getInstance().addListener(orderListener = new PushManager2.OrderListener() {
            @Override
            public void onOrderAssigned(Order order) {
                // A new order only marks a notification as pending and starts a refresh; the next
                // showOrders reply shows it, using the id of the last assigned order.
                hasPendingNewOrder = true;
                lastOrderId = order.orderId;
                if (mRefreshLayout != null) {
                    mRefreshLayout.startAutoRefresh();
                }
            }

            @Override
            public void onOrderCompleted(Order order) {
                LogUtil.e("orderfrag done", "doneOrder+callback:" + order.orderId);
                // Completed and cancelled orders are appended at the end of the list, not fetched
                // again.
                if (orderStateFilter == -2) {
                    orderAdapter.addItem(orderAdapter.getItemCount(), order);
                }
            }

            @Override
            public void onOrderCancelled(Order order) {
                LogUtil.e("orderfrag cancel ", "cancelOrder+callback:" + order.orderId);
                if (orderStateFilter == -2) {
                    orderAdapter.addItem(orderAdapter.getItemCount(), order);
                }
            }
        });

        // Each callback stops the helper, so a start ends after one result, fix or failure.
        locationHelper = new LocationHelper(getActivity());
        locationHelper.setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLocationReceived(BDLocation location) {
                currentLocation = location;
                locationHelper.stop();
            }

            @Override
            public void onLocationFailed(BDLocation location) {
                locationHelper.stop();
            }
        });
        locationHelper.start();
    }

    public void initRefreshView() {

        // Starts with no data; the first showOrders reply fills it.
        orderAdapter = createAdapter(null);

        HTBaseViewHolder viewHolder = new HTDefaultVerticalRefreshViewHolder(getActivity());
        viewHolder.setRefreshViewBackgroundResId(R.color.colorEE);
        mRefreshLayout.setRefreshViewHolder(viewHolder);
        mRefreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.addItemDecoration(new CustomDividerItem());
        mRefreshLayout.setAdapter(orderAdapter);
        // Tapping a row opens OrderDetailAct with the Order serialized into a Bundle under
        // "order", and that Bundle is passed as the extra "orderdetail".
        orderAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Order>() {
            @Override
            public void onItemClick(View view, ViewHolder holder, Order order, int position) {
                // 打开工单详情
                Intent intent = new Intent(getActivity(), OrderDetailAct.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                intent.putExtra("orderdetail", bundle);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, ViewHolder holder, Order order, int position) {
                // Returning false leaves a long press unhandled.
                return false;
            }
        });
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setLoadMoreViewShow(false);
        mRefreshLayout.setEnableScrollOnRefresh(true);
    }

    private BaseListAdapter<Order> createAdapter(List<Order> orders) {
        // Rows come from layout_order_item_undone and views are reused, so every text, label,
        // visibility and listener is set again on each bind.
        return new BaseListAdapter<Order>(getActivity(), R.layout.layout_order_item_undone, orders) {

            @Override
            protected void convert(final ViewHolder helper, final Order order, int position) {

                String title;
                TextView addressTv = helper.getView(R.id.undone_orderinfo_tv_address);
                title=getResources().getString(R.string.bottom_dialog_order_address);
                // A missing address becomes an empty string, so the line is just the title
                // followed by two spaces.
                SpannableString addressText = new SpannableString(title+"  "+(TextUtils.isEmpty(order.address)?"":order.address));
                // The color33 span runs from index 5 to the end; the characters before index 5
                // keep the default color.
                addressText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color33)), 5,addressText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                addressTv.setText(addressText);

                TextView remarkTv = helper.getView(R.id.undone_orderinfo_tv_remark);
                title=getResources().getString(R.string.bottom_dialog_order_remark);
                SpannableString remarkText = new SpannableString(title+"  "+(TextUtils.isEmpty(order.remark)?"":order.remark));
                // Built like the address line, but the color starts at index 11.
                remarkText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color33)), 11,remarkText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                remarkTv.setText(remarkText);


                helper.setText(R.id.undone_orderinfo_tv_car_own_large, order.owner);
                helper.setText(R.id.undone_orderinfo_tv_phone, order.ownerMobile);
                // A battery value of "80" shows as "80%"; an empty value shows nothing rather than
                // a bare "%".
                helper.setText(R.id.undone_orderinfo_tv_car_soc, TextUtils.isEmpty(order.curbattery)?"":order.curbattery+"%");
                helper.setText(R.id.undone_orderinfo_tv_car_plate_large, order.plateNumber);
                helper.setText(R.id.undone_orderinfo_tv_pretime,  order.prebookTime);
                helper.setText(R.id.undone_orderinfo_tv_dispatchtime, order.orderTime);

                helper.setText(R.id.undone_orderinfo_tv_order_id, order.orderId);


                // Only states 0 and 1 have an action label. The click handler below matches on
                // this exact text, so the strings must change together.
                switch (order.orderState) {
                    case 0:
                        helper.setText(R.id.undone_orderinfo_tv_handlerorder, "确认接单");
                        break;
                    case 1:
                        // In state 1 the label depends on arrivedTime: empty gives the arrival
                        // action, and any value gives the completion action.
                        helper.setText(R.id.undone_orderinfo_tv_handlerorder, TextUtils.isEmpty(order.arrivedTime) ? "到达目的地" : "完成工单");
                        break;
                    default:
                        // a finished or cancelled order has no action, whatever the reused row showed
                        helper.setText(R.id.undone_orderinfo_tv_handlerorder, "");
                        break;
                }

                // Only booked orders show the booking-time row; the dispatch-time row is shown in
                // both cases.
                if (TextUtils.isEmpty(order.prebookTime)) {
                    //如果是实时单
                    helper.getView(R.id.undone_orderinfo_ll_pretime).setVisibility(View.GONE);
                    helper.getView(R.id.undone_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);

                    helper.setImageResource(R.id.undone_orderinfo_iv_ordertype, R.mipmap.img_shishi);
                } else {
                    //如果是预约单
                    helper.getView(R.id.undone_orderinfo_ll_pretime).setVisibility(View.VISIBLE);
                    helper.getView(R.id.undone_orderinfo_ll_dispatchtime).setVisibility(View.VISIBLE);

                    helper.setImageResource(R.id.undone_orderinfo_iv_ordertype, R.mipmap.img_yuyue);
                }

                // Listeners are replaced on each bind so they capture the order that is in this
                // row now.
                helper.getView(R.id.undone_orderinfo_tv_showmap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrderOnMap(order);
                    }
                });
                helper.getView(R.id.undone_orderinfo_tv_callphone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callOwner(order, getActivity());
                    }
                });

                final TextView handlerTv = helper.getView(R.id.undone_orderinfo_tv_handlerorder);
                handlerTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //接单
                        if (order.orderState == 0 && "确认接单".equals(handlerTv.getText().toString())) {
                            final String message = "是否接单?";
                            showConfirmDialog(message, "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Action 1 comes back through showOrderStateChanged, which redraws the
                                    // list.
                                    orderPresenter.changeOrderState(1, order);
                                }
                            });
                        } else if ("到达目的地".equals(handlerTv.getText().toString())) {
                            final String message = "是否到达目的地?";
                            showConfirmDialog(message, "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //确认到达目的地
                                    orderPresenter.notifyArrived(order, OrderFrag.this);
                                }
                            });
                        } else if ("完成工单".equals(handlerTv.getText().toString())) {
                            //完成工单
                            final String message = "是否完成工单?";
                            // Action 5 comes back through showOrderStateChanged, which broadcasts the
                            // completion and shows a toast.
                            showConfirmDialog(message, "", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //完成工单
                                    orderPresenter.changeOrderState(5, order);
                                }
                            });
                        }

                    }
                });

            }
        };
    }

    private void showOrderOnMap(Order order) {
        // Without a fix the map cannot open, so the helper is restarted and a later tap can
        // succeed.
        if (currentLocation == null) {
            showToast("暂无定位信息,请稍后重试");
            locationHelper.start();
        } else {
            Intent intent = new Intent(getActivity(), PoiSearchActivity.class);
            LatLng latLng = new LatLng(order.latitude, order.longitude);
            intent.putExtra(PoiSearchActivity.class.getSimpleName(), latLng);
            intent.putExtra("address", order.address);
            intent.putExtra("curbdLocation", currentLocation);
            // orderType is 12 for a real-time order (empty prebookTime) and 11 for a booked one.
            intent.putExtra("orderType", TextUtils.isEmpty(order.prebookTime) ? 12 : 11);
            startActivity(intent);
        }
    }

    /**
     * 拨打车主电话：有拨号权限时确认后直接呼叫，否则打开拨号界面
     */
    private void callOwner(final Order order, final Context context) {
        // One intent serves both branches; in the dialog branch it is filled in only when the
        // button is pressed.
        final Intent intent = new Intent();
        // ACTION_CALL places the call and needs CALL_PHONE, so it is used only when that
        // permission is granted and after a confirm; without the permission, ACTION_DIAL opens the
        // dialer with the number filled in.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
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
        } else {
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + order.ownerMobile));
            context.startActivity(intent);
        }

    }

    /**
     * title carries the question, and message is set only when it is non-empty; every caller here
     * passes an empty message. The cancel button has no listener and just closes the dialog.
     */
    private void showConfirmDialog(final String title, String message, DialogInterface.OnClickListener confirmListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(title).setPositiveButton("确定", confirmListener).setNegativeButton("取消", null);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.create().show();
    }

    private String lastOrderId;
    private boolean hasPendingNewOrder = false;

    @Override
    public void onLoadMore() {
        LogUtil.i("onLoadMore " + pageIndex);
        // Asks for 10 orders at pageIndex; after the first page's reply pageIndex is 2, so this
        // asks for page 2.
        orderPresenter.loadOrders(orderStateFilter, pageIndex, 10);
    }


    @Override
    public void onRefresh() {
        // Going back to page 1 makes showOrders clear the list before adding the reply.
        pageIndex = 1;
        LogUtil.i("onRefresh " + pageIndex);
        orderPresenter.loadOrders(orderStateFilter, pageIndex, 10);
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
        // Refreshes on every start, but only when the fragment is marked visible and its view is
        // still bound.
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
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The helper is destroyed and dropped together with the fragment.
        if (locationHelper != null) {
            locationHelper.destroy();
        }
        locationHelper = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // added with the view in onViewCreated, so it goes with the view
        PushManager2.getInstance().removeListener(orderListener);
    }

    @Override
    public void onHttpStateError(String error, int returncode) {
        super.onHttpStateError(error, returncode);
        // Ends the refresh animation even though no data came back.
        finishRefresh(true);
    }

    @Override
    public void showOrderCancelled(Order order) {

    }

    @Override
    public void showOrderStateChanged(Order order, int oldState, int action) {

        if (action == 1) {
            //接单则刷新
            orderAdapter.notifyDataSetChanged();
        }
        if (action == 5) {
            //完成工单: the row leaves its place; under filter -2 the listener appends it at the end
            orderAdapter.getData().remove(order);
            PushManager2.getInstance().dispatchOrderCompleted(order);
            showToast("工单已完成");
        }
    }

    @Override
    public void showOrders(List<Order> orders, int state) {
        // The notification waits for the first reply after onOrderAssigned and is shown once,
        // whatever state the reply carries.
        if (hasPendingNewOrder) {
            PushManager2.getInstance().showNewOrderNotification(getActivity(),"您有一条新工单,工单号为" + lastOrderId);

            hasPendingNewOrder = false;
        }

        // A reply for another state leaves the list alone, but pageIndex still advances below.
        if (orderStateFilter == state) {
            LogUtil.i("onGetOrders pageIndex " + pageIndex);
            if (pageIndex == 1) {
                orderAdapter.clearData();
            }
            // A short page passes false and a full one passes true: 7 orders give false, 10 give
            // true, and a null list also gives true.
            if (orders != null && orders.size() < 10) {
                finishRefresh(false);
            } else {
                finishRefresh(true);
            }
            orderAdapter.addData(orders);
        }
        pageIndex += 1;
    }

    @Override
    public void showOrder(Order order, String message) {
        // Stamps the arrival with the device's current time as yyyy-MM-dd HH:mm:ss; the redraw
        // then reads arrivedTime for the labels of state-1 rows.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        order.arrivedTime = df.format(Calendar.getInstance().getTime());
        LogUtil.i("arrivedTime " + order.arrivedTime);
        orderAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int errorCode, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToastMsg(msg);
        }
        // The refresh ends whether or not there is a message to show.
        finishRefresh(true);
    }


    @Override
    public void onConnectionFailed(Exception error) {
        super.onConnectionFailed(error);
        // Same handling as the HTTP error path, so the refresh animation stops.
        finishRefresh(true);
    }

    private void finishRefresh(boolean isComplete) {
        // The check covers replies that arrive after the view binder has set mRefreshLayout to
        // null.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshCompleted(isComplete);
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Hiding the loading state also ends any refresh that is running.
        finishRefresh(true);
    }

    /**
     * Delivered on the main thread, so it can touch views; only the values 2, 5 and 6 refresh the
     * list, and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderContentChange(Models.IntRef event) {
        switch (event.value) {
            case 2:
            case 5:
            case 6:
                if (mRefreshLayout != null) {
                    mRefreshLayout.startAutoRefresh();
                    LogUtil.i("OrderFrag onOrderContentChange " + event.value);
                }
                break;
        }
    }

    /**
     * Delivered on the main thread; only the value 0 starts a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckedChange(Models.IntValue event) {
        switch (event.value) {
            case 0:
                if (mRefreshLayout != null) {
                    mRefreshLayout.startAutoRefresh();
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
