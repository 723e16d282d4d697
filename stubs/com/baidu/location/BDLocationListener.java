// Plain stand-in for the Baidu location SDK's BDLocationListener (the real SDK is a device
// location service that can't run here): receives the fixes a LocationClient delivers.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
