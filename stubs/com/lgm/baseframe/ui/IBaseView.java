// Stand-in for the com.lgm.baseframe library's IBaseView: the view a request reports to.
package com.lgm.baseframe.ui;

public interface IBaseView {

    void showLoading();

    void hideLoading();

    void showToastMsg(String msg);

    /**
     * 接口返回非0的code
     */
    void onError(int code, String msg);

    /**
     * HTTP状态码不是200
     */
    void onHttpStateError(String body, int httpCode);

    void onConnectionFailed(Exception e);

    void onResultParseError();
}
