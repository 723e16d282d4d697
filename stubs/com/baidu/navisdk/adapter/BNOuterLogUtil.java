// Plain stand-in for the Baidu navigation SDK's BNOuterLogUtil (the real SDK is a native
// navigation engine that can't run here): there is no engine log to switch.
package com.baidu.navisdk.adapter;

public class BNOuterLogUtil {
    /**
     * Does nothing here; the Baidu SDK switches its own logging.
     */
    public static void setLogSwitcher(boolean on) {
    }
}
