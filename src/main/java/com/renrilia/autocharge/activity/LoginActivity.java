/*
 * Shows two forms on one screen and swaps them by visibility: a phone-and-password login form and
 * a reset-password form. Login is checked locally, then posted as JSON; on success the returned
 * username and plate are stored and MainActivity opens. Password reset is driven by
 * VerifyCodePresenter and ForgetPasswordPresenter. They read the reset fields through the getters
 * at the bottom and report back through onCodeSent, showError, showSuccess and
 * showResetPasswordError.
 */
package com.renrilia.autocharge.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.Utils;
import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.notify.FormatUtils;
import com.renrilia.autocharge.presenter.ForgetPasswordPresenter;
import com.renrilia.autocharge.presenter.VerifyCodePresenter;
import com.renrilia.autocharge.view.LoginView;
import com.renrilia.autocharge.view.VerifyCodeView;
import com.statusbar.tint.StatusBarTint;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录；忘记密码时在同一界面通过验证码重置密码
 */
public class LoginActivity extends BaseActivity implements LoginView, VerifyCodeView {
    /**
     * Login form container and its inputs; only one of the two containers is visible at a time.
     */
    private View mLoginForm;
    private EditText mEtPhone;
    private EditText mEtPassword;

    /**
     * Reset form container and its inputs, read by the presenters through getPhone, getCode,
     * getNewPassword and getConfirmPassword.
     */
    private View mResetForm;
    private EditText mEtResetPhone;
    private EditText mEtCode;
    private EditText mEtNewpw;
    private EditText mEtConfirmpw;

    private VerifyCodePresenter verifyCodePresenter;
    private ForgetPasswordPresenter forgetPasswordPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoggedIn() {
        // All view lookups and presenter creation happen here rather than in onCreate, so onClick
        // and the view getters assume this method has already run.
        setContentView(R.layout.activity_login);
        StatusBarTint.setColor(this, getResources().getColor(R.color.color_wtm_main_green), false); //设置状态栏的颜色
        setLeftImageVisible(false);
        mLoginForm = findViewById(R.id.ll_act_login_form);
        mEtPhone = findViewById(R.id.et_act_login_phone);
        mEtPassword = findViewById(R.id.et_act_login_password);
        mResetForm = findViewById(R.id.ll_act_login_reset);
        mEtResetPhone = findViewById(R.id.et_act_reset_phone);
        mEtCode = findViewById(R.id.et_act_reset_code);
        mEtNewpw = findViewById(R.id.et_act_reset_newpw);
        mEtConfirmpw = findViewById(R.id.et_act_reset_confirmpw);
        // The activity listens to all five buttons itself, and onClick dispatches on the view id.
        findViewById(R.id.bt_act_login_ok).setOnClickListener(this);
        findViewById(R.id.tv_act_login_forget).setOnClickListener(this);
        findViewById(R.id.bt_act_reset_getcode).setOnClickListener(this);
        findViewById(R.id.bt_act_reset_ok).setOnClickListener(this);
        findViewById(R.id.bt_act_reset_back).setOnClickListener(this);
        // Both presenters are given this activity as their view, so their results arrive in the
        // callback methods below.
        verifyCodePresenter = new VerifyCodePresenter(this);
        forgetPasswordPresenter = new ForgetPasswordPresenter(this);
        // The screen always opens on the login form, whatever visibility the layout declares.
        showLoginForm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_act_login_ok:
                login();
                break;
            case R.id.tv_act_login_forget:
                showResetForm();
                break;
            case R.id.bt_act_reset_getcode:
                verifyCodePresenter.requestCode("forgetPassword");
                break;
            case R.id.bt_act_reset_ok:
                forgetPasswordPresenter.validateAndSubmit();
                break;
            case R.id.bt_act_reset_back:
                showLoginForm();
                break;
            default:
                // Ids not matched above fall through to BaseActivity's handler.
                super.onClick(v);
                break;
        }
    }

    private void showLoginForm() {
        setTitle("登录");
        // The other form is hidden before this one is shown, which keeps exactly one form visible.
        mResetForm.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.VISIBLE);
    }

    private void showResetForm() {
        setTitle("忘记密码");
        mLoginForm.setVisibility(View.GONE);
        mResetForm.setVisibility(View.VISIBLE);
    }

    /**
     * 校验手机号和密码后登录，成功后保存用户名和车牌并进入首页
     */
    private void login() {
        // The phone is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String phone = mEtPhone.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        // Checks run in order: empty phone, phone format, empty password. The first failure shows
        // a toast and returns before any request is built.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (!FormatUtils.isValidPhone(phone)) {
            showToast("手机号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobileNumber", phone);
        // The password is sent as Utils.encryptMD5 of the typed text rather than as typed.
        params.put("password", Utils.encryptMD5(password));
        // The fields are nested one level down, so the posted JSON body has the shape {"params":
        // {"mobileNumber": ..., "password": ...}}.
        Map<String, Object> body = new HashMap<>();
        body.put("params", params);
        // The request shows its own progress dialog and error toast and is tagged with this
        // class's name. Only success is handled in this callback; failures are left to
        // showErrorToast.
        RequestUtil.url("http://203.0.113.10:4711/app/user/login")
                .params(body)
                .requestType(HttpUtil.RequestBodyType.JSON)
                .injectView(this)
                .showErrorToast()
                .showProgressDialog()
                .tag(getClass().getName())
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String result, Object extras) {
                        // fastjson's getString returns null for a missing key, and that null is
                        // passed on to both stores.
                        JSONObject data = JSON.parseObject(result);
                        String username = data.getString("username");
                        String plate = data.getString("plate");
                        // Each value is written through both putLoginString and putUserString
                        // before MainActivity is opened.
                        putLoginString("username", username);
                        putLoginString("plate", plate);
                        putUserString("username", username);
                        putUserString("plate", plate);
                        openActivityNext(MainActivity.class);
                        // Finishing removes the login screen from the back stack, so back from
                        // MainActivity does not return here.
                        finish();
                    }
                })
                .post();
    }

    @Override
    public void showSuccess() {
        showToast("密码重置成功,请登录");
        // After a successful reset the user is sent back to the login form to sign in with the new
        // password.
        showLoginForm();
    }

    @Override
    public void showResetPasswordError(int errorCode, String msg) {
        // 出错信息已由请求的showErrorToast提示
        LogUtil.i("forgetPassword errorCode=" + errorCode + " msg=" + msg);
    }

    @Override
    public void onCodeSent() {
        showToast("验证码已发送");
    }

    @Override
    public void showError(int errorCode, String msg) {
        LogUtil.i("verifyCode errorCode=" + errorCode + " msg=" + msg);
        // -10 带信息的是发请求前的校验；请求的出错信息已由showErrorToast提示
        if (errorCode == -10 && !TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    // 以下为重置密码表单的输入
    @Override
    public String getPhone() {
        // The reset phone is trimmed like the login phone, while the two password getters return
        // raw text, so spaces stay in the values compared and sent.
        return mEtResetPhone.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return mEtCode.getText().toString().trim();
    }

    @Override
    public String getNewPassword() {
        return mEtNewpw.getText().toString();
    }

    @Override
    public String getConfirmPassword() {
        return mEtConfirmpw.getText().toString();
    }
}
