/*
 * Wraps a Baidu LocationClient. The constructor registers one internal listener that sorts each
 * fix by location type: GPS and network fixes count as success, and every other type counts as
 * failure. Call setLocationListener, then start. stop does nothing when the client is not running.
 * destroy stops the client and drops both the client and the listener, after which start and stop
 * do nothing.
 */
package com.renrilia.autocharge.notify;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lgm.baseframe.common.LogUtil;

/**
 * 定位：包装LocationClient，把定位结果分为成功和失败交给监听器。
 */
public class LocationHelper {
    private LocationClient locationClient;
    private LocationListener listener;

    public LocationHelper(Context context) {
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The listener is read at delivery, so one set after start() still gets the fix.
                if (listener == null) {
                    return;
                }
                // Example: a GPS fix goes to onLocationReceived, while any other type goes to
                // onLocationFailed with the raw BDLocation, so the caller can inspect its type.
                int type = location.getLocType();
                if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
                    listener.onLocationReceived(location);
                } else {
                    LogUtil.i("location failed, type " + type);
                    listener.onLocationFailed(location);
                }
            }
        });
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        // After destroy the client is null, so start does nothing instead of throwing.
        if (locationClient != null) {
            locationClient.start();
        }
    }

    public void stop() {
        // isStarted is checked so that stop is only sent to a running client.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    public void destroy() {
        stop();
        listener = null;
        locationClient = null;
    }

    public interface LocationListener {
        void onLocationReceived(BDLocation location);

        void onLocationFailed(BDLocation location);
    }
}
