/*
 * Asks the server whether orders are being received for the view's plate number and hands the
 * answer to a PhoneView.
 */
package com.renrilia.autocharge.presenter;

import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.view.PhoneView;

import java.util.HashMap;
import java.util.Map;

public class IsReceivePresenter extends BasePresenter<PhoneView> {
    private final PhoneView view;

    public IsReceivePresenter(PhoneView view) {
        super(view);
        this.view = view;
    }

    /**
     * 查询接单状态
     */
    public void loadReceiveStatus() {
        Map<String, Object> params = new HashMap<>();
        // The plate number is read when the request is built, so it reflects the view's current
        // value.
        params.put("plateNo", view.getPlateNo());
        RequestUtil.url("http://203.0.113.10:4711/app/order/GetIsReceive")
                .injectView(getView())
                .requestType(HttpUtil.RequestBodyType.JSON)
                .params(wrapParams(params))
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        // The raw response string goes to the view unparsed; showReceiveStatus has
                        // to interpret it.
                        view.showReceiveStatus(s);
                    }

                    @Override
                    public boolean onRequestFailed(int errorCode, String errorMessage) {
                        // HTTP status and connection failures are not overridden here and fall to
                        // the base listener.
                        view.showReceiveStatusError(errorCode, errorMessage);
                        return false;
                    }
                }).post();
    }
}
