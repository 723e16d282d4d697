package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface PhoneView extends IBaseView {
    void showError4(int errorCode, String msg);

    String getPhone();

    void showMessage2(String msg);
}
