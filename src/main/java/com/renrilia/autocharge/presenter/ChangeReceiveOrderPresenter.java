/*
 * Sends a change of receive-order state to the server and reports the outcome back to a
 * RegisterView. changeReceiveOrder reads the plate number, state, reject reason and user name from
 * the view at call time. It posts them as JSON wrapped under params. Success, HTTP status errors,
 * request failures and connection failures each go to their own view method, and each is logged.
 */
package com.renrilia.autocharge.presenter;

import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.view.RegisterView;

import java.util.HashMap;
import java.util.Map;

public class ChangeReceiveOrderPresenter extends BasePresenter<RegisterView> {
    /**
     * This is the same object that getView() returns, kept as a RegisterView so the callback can
     * call its methods directly.
     */
    private final RegisterView view;

    public ChangeReceiveOrderPresenter(RegisterView view) {
        super(view);
        this.view = view;
    }

    /**
     * 修改接单状态
     */
    public void changeReceiveOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("plateNo", view.getPlateNo());
        params.put("state", view.getReceiveState());
        params.put("reason", view.getRejectReason());
        // The user name is sent under the phone key.
        params.put("phone", view.getUserName());
        RequestUtil.url("http://203.0.113.10:4711/app/order/setReceive")
                .injectView(getView())
                .requestType(HttpUtil.RequestBodyType.JSON)
                .params(wrapParams(params))
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        LogUtil.i("changeReceiveOrder Success");
                        view.onReceiveStateChanged();
                    }

                    @Override
                    public void onHttpStateError(String message, int status) {
                        LogUtil.i("changeReceiveOrder Error " + message);
                        // HTTP status errors and request failures both end in
                        // showChangeReceiveError, with the status or error code passed first.
                        view.showChangeReceiveError(status, message);
                    }

                    @Override
                    public boolean onRequestFailed(int errorCode, String errorMessage) {
                        LogUtil.i("changeReceiveOrder Error " + errorMessage);
                        view.showChangeReceiveError(errorCode, errorMessage);
                        return false;
                    }

                    @Override
                    public void onConnectionFailed(Exception e) {
                        LogUtil.i("changeReceiveOrder ConnectionFailed " + e.getMessage());
                        // Connection failures carry no code, so only the exception message reaches
                        // the view.
                        view.showChangeReceiveConnectionError(e.getMessage());
                    }
                }).post();

    }
}
