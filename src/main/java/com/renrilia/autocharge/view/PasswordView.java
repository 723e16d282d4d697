/*
 * View contract for changing a password: it supplies phone, old and new password, and shows submit
 * success or an error.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface PasswordView extends IBaseView {

    void showError(int results, String msg);

    void onSubmitSuccess();

    String getPhone();

    String getOldPassword();

    String getNewPassword();
}
