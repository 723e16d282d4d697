/*
 * Posts a password change for a phone number and reports the result to a PasswordView.
 * modifyPassword reads the phone, old password and new password from the view. It sends them
 * wrapped under params, then calls onSubmitSuccess or showError.
 */
package com.renrilia.autocharge.presenter;

import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.view.PasswordView;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPasswordPresenter extends BasePresenter<PasswordView> {
    private final PasswordView view;

    public ModifyPasswordPresenter(PasswordView view) {
        super(view);
        this.view = view;
    }

    /**
     * 修改登陆密码
     */
    public void modifyPassword() {
        Map<String, Object> params = new HashMap<>();
        // The field name here is mobileNumber, while the reset flow uses mobile.
        params.put("mobileNumber", view.getPhone());
        // 新，旧密码: ModifyPasswordActivity hands them over as MD5, as the login sends its password
        params.put("oldpassword", view.getOldPassword());
        // This presenter does no hashing; whatever the view returns is sent unchanged.
        params.put("newpassword", view.getNewPassword());
        RequestUtil.url("http://203.0.113.10:4711/app/user/ModifyPassword")
                .injectView(getView())
                .params(wrapParams(params))
                .requestType(HttpUtil.RequestBodyType.JSON)
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        view.onSubmitSuccess();
                    }

                    @Override
                    public boolean onRequestFailed(int errorCode, String errorMessage) {
                        // Only request failures reach the view; HTTP status and connection errors
                        // are left to the base listener.
                        view.showError(errorCode, errorMessage);
                        return false;
                    }
                }).post();
    }
}
