package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface RegisterView extends IBaseView {

    void showError5(int errorCode, String msg);

    String getCode();

    void clearInputs();

    void showMessage3(String msg);

    int getCount();

    String getPhone();

    String getPassword();

}
