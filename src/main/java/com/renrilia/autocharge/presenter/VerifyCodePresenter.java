/*
 * Requests an SMS verification code for the phone number the view reports. requestCode checks that
 * number first and calls sendCode only when it passes. sendCode posts the number and the purpose
 * string as JSON, shows a progress dialog and error toasts, and sends the outcome back to the
 * view. Every failure path ends in showError, so the view can re-enable its input in one place.
 */
package com.renrilia.autocharge.presenter;

import android.text.TextUtils;

import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.notify.FormatUtils;
import com.renrilia.autocharge.view.VerifyCodeView;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodePresenter extends BasePresenter<VerifyCodeView> {

    public VerifyCodePresenter(VerifyCodeView view) {
        super(view);
    }

    /**
     * Package-private and without its own validation, so callers outside requestCode must pass a
     * number that has already been checked.
     */
    void sendCode(String useType, final String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobileNumber", phone);
        params.put("purpose", useType);
        RequestUtil.url("http://203.0.113.2:4711/app/getVerificationCode")
                .params(wrapParams(params))
                .requestType(HttpUtil.RequestBodyType.JSON)
                .injectView(getView())
                .showErrorToast()
                .showProgressDialog()
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String responseStr, Object extras) {
                        // Called only after a successful response, so the view should start any
                        // countdown here and not when the button is pressed.
                        getView().onCodeSent();
                    }

                    @Override
                    public boolean onRequestFailed(final int errorCode, final String msg) {
                        getView().showError(errorCode, msg);
                        // The view hears about the error first; the base listener's return value
                        // is then passed through.
                        return super.onRequestFailed(errorCode, msg);
                    }

                    @Override
                    public void onConnectionFailed(Exception e) {
                        // Connection failures and HTTP status errors both report -10 with a null
                        // message, leaving the text to the view.
                        getView().showError(-10, null);
                        super.onConnectionFailed(e);
                    }

                    @Override
                    public void onHttpStateError(String responseStr, int httpCode) {
                        super.onHttpStateError(responseStr, httpCode);
                        // Here the base handling runs before the view is told, the reverse of the
                        // connection-failure order.
                        getView().showError(-10, null);
                    }
                })
                .post();
    }

    public void requestCode(String useType) {
        String phone = getView().getPhone();
        // An empty or malformed number stops here with code -10 and a format message, and no
        // request is sent.
        if (TextUtils.isEmpty(phone) || !FormatUtils.isValidPhone(phone)) {
            getView().showError(-10, "手机号格式不正确");
            return;
        }
        sendCode(useType, phone);
    }
}
