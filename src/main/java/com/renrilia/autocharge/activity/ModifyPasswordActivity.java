/*
 * Lets a logged-in user change their password through a form holding a phone number and the old,
 * new and confirmation passwords. The confirm button, or the Done key on the confirmation field,
 * runs submitPassword. It checks the phone, the old password and the new password in that order,
 * stops at the first failure, and each check shows its own toast. Only when all pass does it show
 * a loading message and call ModifyPasswordPresenter, which was given this activity as its
 * PasswordView. The result comes back through showError or onSubmitSuccess, and the latter returns
 * to the login screen.
 */
package com.renrilia.autocharge.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.Utils;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.notify.FormatUtils;
import com.renrilia.autocharge.presenter.ModifyPasswordPresenter;
import com.renrilia.autocharge.view.PasswordView;
import com.renrilia.autocharge.widget.PasswordFilter;
import com.statusbar.tint.StatusBarTint;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, PasswordView {
    @Bind(R.id.et_act_modifypw_phone) EditText mEtPhone;
    @Bind(R.id.et_act_modifypw_oldpw) EditText mEtOldpw;
    @Bind(R.id.et_act_modifypw_newpw) EditText mEtNewpw;
    @Bind(R.id.et_act_modifypw_confirmpw) EditText mEtConfirmpw;
    @Bind(R.id.cb_act_modifypw_show_pw) CheckBox mCbShowPw;
    @Bind(R.id.bt_act_modifypw_ok) Button mBtOk;
    /**
     * Created in onLoggedIn; submitPassword expects it to exist.
     */
    private ModifyPasswordPresenter presenter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * ButterKnife.bind must follow setContentView so the ids can be found, and bindListeners then
     * relies on the bound fields.
     */
    @Override protected void onLoggedIn() {
        setContentView(R.layout.activity_modify_password);
        StatusBarTint.setColor(this, getResources().getColor(R.color.color_wtm_main_green), false); //设置状态栏的颜色
        ButterKnife.bind(this);
        setTitle("修改密码");
        setLeftText("返回");
        setLeftImageVisible(true);
        bindListeners();
        presenter = new ModifyPasswordPresenter(this);
    }

    private void bindListeners() {
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        mBtOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submitPassword();
            }
        });
        mCbShowPw.setOnCheckedChangeListener(this);
        InputFilter pwFilter = new PasswordFilter();
        // The same filters go on all three password fields; the 20-character cap matches the 6 to
        // 20 length rule in the getters.
        InputFilter[] filters = {pwFilter, new InputFilter.LengthFilter(20)}; // setFilters replaces the layout's maxLength
        mEtOldpw.setFilters(filters);
        mEtNewpw.setFilters(filters);
        mEtConfirmpw.setFilters(filters);
        mEtConfirmpw.setOnEditorActionListener(this);
    }

    /**
     * Opens LoginActivity through openActivityPrevious and closes this screen; called after a
     * successful change.
     */
    private void returnToLogin() {
        openActivityPrevious(LoginActivity.class);
        finish();
    }

    /**
     * Back only closes this screen; the base behaviour is not called.
     */
    @Override public void onBackPressed() {
        finish();
    }

    // get the provided phone number
    @Override public String getPhone() {
        // Returns null after a toast for an empty or badly formatted number, and callers treat
        // null as failure.
        String result = null;
        String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("电话号码为空");
        } else if (!FormatUtils.isValidPhone(phone)) {
            showToast("电话号码格式错误");
        } else {
            result = phone;
        }
        return result;
    }

    // get and check the original password
    @Override public String getOldPassword() {
        String result = null;
        String oldPassword = mEtOldpw.getText().toString();
        // Length must be 6 to 20 inclusive; a valid password is returned as its MD5 hash, not as
        // plain text.
        if (!TextUtils.isEmpty(oldPassword) && oldPassword.length() >= 6
                && oldPassword.length() <= 20) {
            result = Utils.encryptMD5(oldPassword);
        } else {
            showToast("原始密码格式错误,请核对!");
        }
        return result;
    }

    // get and check the new password
    public String validateNewPassword() {
        String result = null;
        String newPassword = mEtNewpw.getText().toString();
        if (!TextUtils.isEmpty(newPassword) && newPassword.length() >= 6
                && newPassword.length() <= 20) {
            result = Utils.encryptMD5(newPassword);
        } else {
            showToast("新密码格式错误,请核对!");
        }
        return result;
    }

    // compare two passwords and generate the modified password
    @Override public String getNewPassword() {
        String result = null;
        validateNewPassword();
        String confirmPassword = mEtConfirmpw.getText().toString();
        // The confirm text must be 6 to 20 characters long, equal the raw new text and differ from
        // the raw old text. For example, old abc123 with new and confirm abc124 yields the MD5 of
        // abc124, while abc123 in all three fields is rejected as unchanged.
        if (!TextUtils.isEmpty(confirmPassword) && confirmPassword.length() >= 6
                && confirmPassword.length() <= 20) {
            if (!confirmPassword.equals(mEtNewpw.getText().toString())) {
                showToast("两次新密码输入不一致,请核对!");
            } else if (confirmPassword.equals(mEtOldpw.getText().toString())) {
                showToast("新密码与旧密码一致!");
            } else {
                result = Utils.encryptMD5(confirmPassword);
            }
        } else {
            showToast("确定密码格式错误,请核对!");
        }
        return result;
    }

    // check phone and all three passwords, then call the presenter
    public void submitPassword() {
        // The && chain short-circuits, so a failing getter skips the later checks and only its
        // toast appears.
        if (null != getPhone() && null != getOldPassword() && null != getNewPassword()) {
            setLoadingMessage("请稍后");
            showLoading();
            presenter.modifyPassword();
        }
    }

    @Override public void showError(int resultCode, String resultMsg) {
        LogUtil.i("result", "resultCode=" + resultCode + "resultMsg="
                + resultMsg);
        showToast(resultMsg);
    }

    @Override public void onSubmitSuccess() {
        LogUtil.i("result", "onChangeReceiveSuccess");
        showToast("修改密码成功");
        returnToLogin();
    }

    /**
     * Switches only the three password fields between visible and masked text; the phone field
     * keeps its input type.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) { // show password
            mEtOldpw.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mEtNewpw.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mEtConfirmpw.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtOldpw.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtNewpw.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtConfirmpw.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handleEvent = false;
        // Only the Done action submits; returning true marks it handled, and other actions are
        // left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitPassword();
            handleEvent = true;
        }
        return handleEvent;
    }

}
