/*
 * Shows the home map: it centres on the user's location and places one marker per order, and
 * tapping a marker opens a bottom-sheet dialog with that order's details. initMap configures the
 * map and its marker-click listener. It also starts a LocationHelper, creates the OrderPresenter
 * and posts message 1001, which polls for orders once a minute. showOrders replaces all markers.
 * Each marker carries its Order in a Bundle under "OrderInfo", and the click listener reads it
 * back from there. setUserVisibleHint drives onResume and onPause, which pause the map and close
 * dialogs. onDestroyView stops polling, and onDestroy releases location, map and icons.
 */
package com.renrilia.autocharge.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lgm.baseframe.common.LogUtil;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.activity.base.BaseFragment;
import com.renrilia.autocharge.notify.LocationHelper;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.AppView;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.widget.BottomSheetDialog;
import com.renrilia.autocharge.widget.CustomDialog;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeFrag extends BaseFragment implements AppView, OrderPageView {

    @Bind(R.id.mapView)
    MapView mMapView;
    private BaiduMap baiduMap;
    /**
     * Stays true until a location fix has moved the camera. The locate button sets it back to
     * true, so the next fix recentres the map again.
     */
    private boolean firstLocate = true;

    private LatLng currentLatLng;
    private BitmapDescriptor locationIcon;
    /**
     * The most recent order dialog. Each marker tap replaces it with a new instance.
     */
    private BottomSheetDialog orderDialog;
    /**
     * Created on the first marker and then shared by all markers; it is recycled in onDestroy.
     */
    private BitmapDescriptor orderMarkerIcon;
    private OrderPresenter orderPresenter;
    private CustomDialog loadingDialog;
    private LocationHelper locationHelper;
    private BaseActivity parentActivity;
    @Bind(R.id.tempview)
    View mTempView;

    @Bind(R.id.iv_location)
    ImageView mIvLocation;

    // Reloads the orders and reschedules itself every minute while message 1001 is pending
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                requestOrders();
                // The next message is queued after the request is made, giving 60 000 ms between
                // requests. This chain continues until onDestroyView removes the pending message.
                pollHandler.sendEmptyMessageDelayed(1001, 60 * 1000);
            }
        }
    };

    private void requestOrders() {
        // The arguments are fixed, so every poll sends the same request. orderPresenter is
        // assigned in initMap before the first 1001 message is posted.
        orderPresenter.loadOrders(-2, 1, 10);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initMap runs only when there is no saved state, so baiduMap, locationHelper,
        // orderPresenter and parentActivity are assigned only on that path.
        if (savedInstanceState == null) {
            initMap();
        }
    }


    private void initMap() {
        baiduMap = mMapView.getMap();
        // Removes the MapView's child at index 1, so the map view must have at least two children
        // at this point.
        mMapView.removeViewAt(1);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker without extra info returns false, and the map keeps its default
                // handling. A marker with a bundle returns true even if the stored object is not
                // an Order; showOrderDialog then shows nothing.
                boolean handled = false;
                Bundle extraInfo = marker.getExtraInfo();
                if (extraInfo != null) {
                    Serializable order = extraInfo.getSerializable("OrderInfo");
                    showOrderDialog(order);
                    handled = true;
                }
                return handled;
            }
        });


        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }
        });

        locationHelper = new LocationHelper(getActivity());
        locationHelper.start();
        locationHelper.setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLocationReceived(BDLocation location) {
                // Updates stop after each fix, so one start yields one position. The coordinates
                // are saved as strings by concatenation; for example, 31.23 becomes "31.23". The
                // camera moves only while firstLocate is true, at zoom 18.
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                locationHelper.stop();

                parentActivity.putUserString("lat", currentLatLng.latitude + "");
                parentActivity.putUserString("lon", currentLatLng.longitude + "");

                if (firstLocate) {
                    moveToLocation(currentLatLng, baiduMap, 18f);
                    firstLocate = false;
                }

                hideLoading();
            }

            @Override
            public void onLocationFailed(BDLocation location) {
                hideLoading();
                locationHelper.stop();
            }
        });

        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The placeholder view is hidden once the map reports that it has loaded.
                mTempView.setVisibility(View.GONE);
            }
        });

        orderPresenter = new OrderPresenter(this);
        // Both fields are assigned before the first poll message is sent, so requestOrders finds
        // orderPresenter set.
        parentActivity = (BaseActivity) getActivity();
        // Loads the orders now and starts the one-minute reload
        pollHandler.sendEmptyMessage(1001);
    }

    /**
     * Enables the location layer on the baiduMap field but sets the data and configuration on the
     * map parameter; the call in this class passes baiduMap for both. Accuracy is fixed at 100 and
     * direction at 0, instead of using the fix's own values. The icon is created once and reused.
     * Finally the camera animates to the point at the given zoom.
     */
    protected void moveToLocation(LatLng location, BaiduMap map, float zoom) {
        baiduMap.setMyLocationEnabled(true);

        MyLocationData locData = new MyLocationData.Builder().accuracy(100)
                .direction(0).latitude(location.latitude)
                .longitude(location.longitude).build();
        map.setMyLocationData(locData);

        if (locationIcon == null) {
            locationIcon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_location2);
        }
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, locationIcon);

        map.setMyLocationConfigeration(config);

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(location);
        builder.zoom(zoom);
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                .build()));
    }


    /**
     * Returns without showing anything if order is not an Order. Each call inflates a fresh layout
     * and dialog and overwrites orderDialog. The design_bottom_sheet container's background is
     * made transparent. The commit button only shows a toast and dismisses the dialog. The remark
     * row is always hidden.
     */
    private void showOrderDialog(Object order) {
        if (!(order instanceof Order)) return;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_info, null);
        orderDialog = new BottomSheetDialog(getActivity());
        orderDialog.setContentView(view);
        orderDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        final ViewHolder holder = new ViewHolder(view);
        final Order orderInfo = (Order) order;
        holder.mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOrderDialog();
            }
        });
        holder.mBtCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("抢单");
                dismissOrderDialog();
            }
        });
        holder.mOrderId.setText(orderInfo.orderId);
        holder.mCarPlate.setText(orderInfo.plateNumber);
        holder.mCarOwn.setText(orderInfo.owner);
        holder.mCarSoc.setText(orderInfo.curbattery);
        holder.mPhone.setText(orderInfo.ownerMobile);
        holder.mAddress.setText(orderInfo.address);
        holder.mllRemark.setVisibility(View.GONE);
        // Types 11 and 12 show only the dispatch-time row, filled with orderTime. Type 11 also
        // writes orderTime into the hidden pre-time text. Any other type leaves the rows as the
        // layout defines them, with their time texts unset.
        switch (orderInfo.orderType) {
            case 11:
                holder.mllPretime.setVisibility(View.GONE);
                holder.mllDispatchtime.setVisibility(View.VISIBLE);
                holder.mllRushtime.setVisibility(View.GONE);
                holder.mPreTime.setText(orderInfo.orderTime);
                holder.mDispatchTime.setText(orderInfo.orderTime);
                break;
            case 12:
                holder.mllPretime.setVisibility(View.GONE);
                holder.mllDispatchtime.setVisibility(View.VISIBLE);
                holder.mllRushtime.setVisibility(View.GONE);
                holder.mDispatchTime.setText(orderInfo.orderTime);
                break;
        }
        orderDialog.show();
    }

    private void dismissOrderDialog() {
        // orderDialog is null until the first marker tap, and isShowing avoids dismissing a dialog
        // that is already closed.
        if (orderDialog != null && orderDialog.isShowing()) {
            orderDialog.dismiss();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showOrderMarkers(List<Order> orders) {
        // Clearing first makes each poll replace the markers instead of stacking duplicates; an
        // empty list leaves the map with no order markers.
        baiduMap.clear();
        for (Order order : orders) {
            if (orderMarkerIcon == null) {
                orderMarkerIcon = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_zhudong);
            }
            LatLng point = new LatLng(order.latitude, order.longitude);
            MarkerOptions markerOptions = new MarkerOptions().position(point)
                    .icon(orderMarkerIcon);
            Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
            Bundle bundle = new Bundle();
            bundle.putSerializable("OrderInfo", order);
            // The click listener reads this bundle back, so the key must match the one it uses,
            // "OrderInfo".
            marker.setExtraInfo(bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("home frag onResume");
        // mMapView is null if onDestroy has run, or if this is reached through setUserVisibleHint
        // before the views are bound.
        if (mMapView != null) {
            mMapView.onResume();
            mMapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("home frag onPause");
        if (mMapView != null) {
            mMapView.onPause();
            // The map is hidden and dialogs are closed, so none stay open over a tab that is no
            // longer visible.
            mMapView.setVisibility(View.INVISIBLE);
        }
        dismissOrderDialog();
        dismissLoadingDialog();
    }

    @OnClick(R.id.iv_location)
    public void onClick() {
        showLoadingWithMessage("加载中...");
        locationHelper.start();
        firstLocate = true;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // Releases resources in this order: location updates, the map's location layer and
        // overlays, then the MapView itself. mMapView is nulled so that later onResume or onPause
        // calls skip it. The shared icons are recycled last, after the overlays that used them are
        // cleared.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (locationHelper != null) {
            locationHelper.destroy();
        }
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
            baiduMap.clear();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        if (locationIcon != null) {
            locationIcon.recycle();
        }
        if (orderMarkerIcon != null) {
            orderMarkerIcon.recycle();
        }
        dismissOrderDialog();
        dismissLoadingDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending 1001 message and any other queued work, so requestOrders cannot run
        // after the view is gone.
        pollHandler.removeMessages(1001);
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showOrderCancelled(Order order) {

    }

    @Override
    public void showOrders(List<Order> orders, final int state) {
        // baiduMap is null if initMap did not run, and then the orders are ignored; the state
        // argument is not used.
        if(baiduMap!=null){
            baiduMap.clear();
            showOrderMarkers(orders);
        }
    }

    @Override
    public void showOrderStateChanged(Order order, int oldState, int newState) {

    }

    @Override
    public void showError(int errorCode, String msg) {
        // Shows a toast only for a non-empty message and only while the fragment is marked visible
        // to the user, so hidden tabs stay silent.
        if (!TextUtils.isEmpty(msg) && getUserVisibleHint())
            showToast(msg);
    }

    @Override
    public void onConnectionFailed(Exception e) {
        // Connection failures are passed to the base handling only while this fragment is visible
        // to the user.
        if (getUserVisibleHint()) {
            super.onConnectionFailed(e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwarding visibility to onResume and onPause lets them run more than once per lifecycle
        // step, and possibly before the views exist; their mMapView null checks cover the latter
        // case.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * Holds the views of one inflated order dialog. The constructor binds them through the
     * generated holder binder, which throws if any id is missing.
     */
    static class ViewHolder {
        @Bind(R.id.bottom_dialog_orderinfo_tv_cancel)
        TextView mTvCancel;
        @Bind(R.id.bottom_dialog_orderinfo_tv_title)
        TextView mTvTitle;
        @Bind(R.id.common_orderinfo_tv_order_id)
        TextView mOrderId;
        @Bind(R.id.common_orderinfo_tv_car_plate)
        TextView mCarPlate;
        @Bind(R.id.common_orderinfo_tv_car_own)
        TextView mCarOwn;
        @Bind(R.id.common_orderinfo_tv_car_soc)
        TextView mCarSoc;
        @Bind(R.id.common_orderinfo_tv_phone)
        TextView mPhone;
        @Bind(R.id.common_orderinfo_iv_ordertype)
        ImageView mIvOrderType;
        @Bind(R.id.common_orderinfo_tv_pretime)
        TextView mPreTime;
        @Bind(R.id.common_orderinfo_tv_dispatchtime)
        TextView mDispatchTime;
        @Bind(R.id.common_orderinfo_tv_rushtime)
        TextView mRushTime;
        @Bind(R.id.common_orderinfo_tv_address)
        TextView mAddress;
        @Bind(R.id.common_orderinfo_ll_pretime)
        LinearLayout mllPretime;
        @Bind(R.id.common_orderinfo_ll_dispatchtime)
        LinearLayout mllDispatchtime;
        @Bind(R.id.common_orderinfo_ll_rushtime)
        LinearLayout mllRushtime;
        @Bind(R.id.common_orderinfo_ll_remark)
        LinearLayout mllRemark;
        @Bind(R.id.bottom_dialog_orderinfo_tv_commit)
        TextView mBtCommit;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
