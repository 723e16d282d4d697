/*
 * Posts a logout request and shows the server's reply or failure on an ErrorView.
 */
package com.renrilia.autocharge.presenter;

import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.view.ErrorView;

import java.util.HashMap;

public class LogoutPresenter extends BasePresenter<ErrorView> {
    public LogoutPresenter(ErrorView view) {
        super(view);
    }

    public void logout() {
        // Sends no fields of its own, so the body is an empty map under params: {params={}}.
        RequestUtil.url("http://203.0.113.10:4711/app/user/logout")
                .injectView(getView())
                .requestType(HttpUtil.RequestBodyType.JSON)
                .params(wrapParams(new HashMap<String, Object>()))
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        // The view is checked before each callback touches it, so a null view
                        // simply drops the result.
                        if (getView() != null) {
                            getView().showMessage(s);
                        }
                    }

                    @Override
                    public boolean onRequestFailed(int errorCode, String errorMessage) {
                        if (getView() != null) {
                            getView().showLogoutError(errorCode, errorMessage);
                        }
                        return false;
                    }
                }).post();
    }
}
