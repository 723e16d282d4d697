/*
 * Validates the reset-password form on a LoginView. When every check passes, it posts the phone,
 * verification code and hashed new password to the server. validateAndSubmit is the only public
 * entry point. It stops at the first failing field and shows a toast, so only a fully valid form
 * reaches requestPasswordReset.
 */
package com.renrilia.autocharge.presenter;

import android.text.TextUtils;

import com.lgm.baseframe.common.Utils;
import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.notify.FormatUtils;
import com.renrilia.autocharge.view.LoginView;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordPresenter extends BasePresenter<LoginView> {

    public ForgetPasswordPresenter(LoginView view) {
        super(view);
    }

    /**
     * 通过验证码重置密码
     */
    private void requestPasswordReset(String phone, String verifyCode, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("verificationCode", verifyCode);
        // Only the new password is hashed with MD5 before sending; the phone and code go out as
        // typed.
        params.put("newpassword", Utils.encryptMD5(password));
        RequestUtil.url("http://203.0.113.10:4711/app/user/forgetPassword")
                .requestType(HttpUtil.RequestBodyType.JSON)
                .params(wrapParams(params))
                .injectView(getView())
                .showErrorToast()
                .showProgressDialog()
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        getView().showSuccess();
                    }

                    @Override
                    public boolean onRequestFailed(int code, String message) {
                        getView().showResetPasswordError(code, message);
                        // Unlike most presenters here, this hands back to the base listener after
                        // notifying the view, so whatever the base does on failure still runs.
                        return super.onRequestFailed(code, message);
                    }
                }).post();
    }

    public void validateAndSubmit() {
        LoginView view = getView();
        // All four fields are read once, before any check.
        String phone = view.getPhone(), code = view.getCode(), newPassword = view
                .getNewPassword(), confirm = view.getConfirmPassword();

        if (TextUtils.isEmpty(phone) || !FormatUtils.isValidPhone(phone)) {
            getView().showToastMsg("手机号码格式错误");
        } else if (TextUtils.isEmpty(code)) {
            getView().showToastMsg("请输入验证码");
        } else if (TextUtils.isEmpty(newPassword)) {
            getView().showToastMsg("请输入新密码");
        } else if (TextUtils.isEmpty(confirm)) {
            getView().showToastMsg("请确认新密码");
        } else if (!newPassword.equals(confirm)) {
            getView().showToastMsg("两次新密码输入不一致");
        } else if (newPassword.length() < 6 || newPassword.length() > 15) {
            getView().showToastMsg("密码格式错误,请输入6-15位数字或字母的密码");
        } else {
            requestPasswordReset(phone, code, newPassword);
        }
    }
}
