/*
 * Fetches an order count for a time range and passes the server's raw reply or error to a
 * NoticeView.
 */
package com.renrilia.autocharge.presenter;

import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.view.NoticeView;

import java.util.HashMap;
import java.util.Map;

public class OrderCountPresenter extends BasePresenter<NoticeView> {
    public OrderCountPresenter(NoticeView view) {
        super(view);
    }

    public void loadOrderCount(String start, String end) {
        Map<String, Object> params = new HashMap<>();
        // start and end are sent under start_time and end_time exactly as given, with no check
        // here, so the caller decides their format.
        params.put("start_time", start);
        params.put("end_time", end);
        RequestUtil.url("http://203.0.113.10:4711/app/order/order_count")
                .injectView(getView())
                .requestType(HttpUtil.RequestBodyType.JSON)
                .params(wrapParams(params))
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        // Both callbacks check the view first, so a null view drops the result
                        // instead of failing.
                        if (getView() != null) {
                            getView().showMessage(s);
                        }
                    }

                    @Override
                    public boolean onRequestFailed(int i, String s) {
                        if (getView() != null) {
                            getView().showError(i, s);
                        }
                        return false;
                    }
                }).post();
    }
}
