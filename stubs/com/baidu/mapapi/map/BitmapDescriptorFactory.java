// Plain stand-in for the Baidu map SDK's BitmapDescriptorFactory (the real SDK is a native map
// renderer that can't run here).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
