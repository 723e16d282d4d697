// Plain stand-in for the Baidu location SDK's LocationClient (the real SDK is a device location
// service that can't run here): each start() takes the device's last known fix from Android's
// LocationManager (GPS, else network) and hands it to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Each call delivers the device's last known fix once and never again; the Baidu client
     * instead locates through its own service and can keep delivering fixes until stop().
     */
    public void start() {
        started = true;
        final BDLocation location = lastKnownFix();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A stop() before delivery drops the fix.
                if (!started) return;
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation lastKnownFix() {
        BDLocation result = new BDLocation();
        result.setLocType(BDLocation.TypeCriteriaException);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return result;
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            int type = BDLocation.TypeGpsLocation;
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
            if (fix != null) {
                result.setLatitude(fix.getLatitude());
                result.setLongitude(fix.getLongitude());
                result.setLocType(type);
            }
        } catch (SecurityException e) {
            // No location permission: the failure type stays.
        }
        return result;
    }
}
