/*
 * View contract for the password-reset form: it supplies phone, code and both new-password
 * entries, and shows success or reset errors.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface LoginView extends IBaseView {

    void showSuccess();

    void showResetPasswordError(int errorCode, String msg);

    String getCode();

    String getPhone();

    String getNewPassword();

    String getConfirmPassword();
}
