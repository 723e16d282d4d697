/*
 * Shows one order's location on a Baidu map once the user is logged in. The intent supplies the
 * order position, an optional current location, an address line and an order type. Each point that
 * is present becomes a marker, and the camera centres and zooms on the order point. MapView
 * lifecycle calls are forwarded behind null checks, because the map view only exists after
 * onLoggedIn.
 */
package com.renrilia.autocharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.statusbar.tint.StatusBarTint;

/**
 * 工单位置：地图上标出工单地点和当前位置，以工单地点为中心
 */
public class PoiSearchActivity extends BaseActivity {
    private MapView mMapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoggedIn() {
        setContentView(R.layout.activity_poi_search);
        StatusBarTint.setColor(this, getResources().getColor(R.color.color_wtm_main_green), false); //设置状态栏的颜色
        setTitle("工单位置");
        setLeftText("返回");
        setLeftImageVisible(true);
        mMapView = findViewById(R.id.poi_search_map_view);
        TextView addressView = findViewById(R.id.poi_search_tv_address);

        Intent intent = getIntent();
        // The order LatLng is stored under this class's simple name as the extra key, so the
        // caller must use the same key.
        LatLng orderLatLng = intent.getParcelableExtra(PoiSearchActivity.class.getSimpleName());
        // Either extra may be missing; each marker is added only when its value is present.
        BDLocation curLocation = intent.getParcelableExtra("curbdLocation");
        addressView.setText(intent.getStringExtra("address"));

        BaiduMap baiduMap = mMapView.getMap();
        if (curLocation != null) {
            // The BDLocation is converted to a LatLng because the marker options take that type.
            LatLng curLatLng = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
            baiduMap.addOverlay(new MarkerOptions().position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location2)));
        }
        if (orderLatLng != null) {
            baiduMap.addOverlay(new MarkerOptions().position(orderLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(getOrderIcon(intent.getIntExtra("orderType", 0)))));
            // Only the order point moves the camera, at zoom 18. Without it the map keeps its
            // default view, even when the current location is marked.
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(orderLatLng).zoom(18).build()));
        }
    }

    /**
     * 11 预约单，12 实时单；未给出类型时用首页的工单图标
     */
    private int getOrderIcon(int orderType) {
        // Example: orderType 12 gives img_shishi. A missing extra reads as 0 and gets
        // icon_zhudong.
        switch (orderType) {
            case 11:
                return R.mipmap.img_yuyue;
            case 12:
                return R.mipmap.img_shishi;
            default:
                return R.mipmap.icon_zhudong;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mMapView is null until onLoggedIn assigns it, and again after onDestroy, hence the
        // checks here and below.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
            // Clearing the field keeps any later lifecycle call from reaching a destroyed map.
            mMapView = null;
        }
        super.onDestroy();
    }
}
