// Plain stand-in for the Baidu map SDK's BitmapDescriptor (the real SDK is a native map renderer
// that can't run here): holds the drawable resource an icon is made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public void recycle() {
        // Only a resource id is held; there is no bitmap to free.
    }
}
