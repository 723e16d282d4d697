package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface LoginView extends IBaseView {

    void showSuccess();

    void showError2(int errorCode, String msg);

    String getCode();

    String getPhone();

    String getPassword();

    String getNewPassword();
}
