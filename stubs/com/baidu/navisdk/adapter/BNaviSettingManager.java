// Plain stand-in for the Baidu navigation SDK's BNaviSettingManager (the real SDK is a native
// navigation engine that can't run here): there is no engine to apply settings to.
package com.baidu.navisdk.adapter;

public class BNaviSettingManager {
    /**
     * These do nothing here; the Baidu SDK applies them.
     */
    public static void setShowTotalRoadConditionBar(int mode) {
    }

    public static void setVoiceMode(int mode) {
    }

    public static void setRealRoadCondition(int mode) {
    }
}
