package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface ErrorView extends IBaseView {
    void showMessage(String msg);

    void showError3(int errorCode, String msg);
}
