// Stand-in for the com.lgm.baseframe library's HttpCallbackListener: the result of one request,
// called on the main thread by RequestUtil.
package com.lgm.baseframe.common.http;

import com.lgm.baseframe.common.LogUtil;

public abstract class HttpCallbackListener {
    private static final String TAG = "HttpCallbackListener";

    /**
     * code为0时回调；data为返回的data字段（字符串去掉引号，其他为JSON文本，没有时为null）
     */
    public abstract void onRequestSuccess(String data, Object extra);

    /**
     * code不为0时回调；返回true表示已处理，不再交给view
     */
    public boolean onRequestFailed(int code, String msg) {
        LogUtil.i(TAG, "onRequestFailed code=" + code + " msg=" + msg);
        return false;
    }

    public void onHttpStateError(String body, int httpCode) {
        LogUtil.i(TAG, "onHttpStateError status=" + httpCode);
    }

    public void onConnectionFailed(Exception e) {
        LogUtil.i(TAG, "onConnectionFailed " + e);
    }
}
