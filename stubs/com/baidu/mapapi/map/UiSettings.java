// Plain stand-in for the Baidu map SDK's UiSettings (the real SDK is a native map renderer that
// can't run here): no compass is drawn, so the setting is only kept.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        // Only stored here; the Baidu SDK shows or hides the compass.
        compassEnabled = enabled;
    }
}
