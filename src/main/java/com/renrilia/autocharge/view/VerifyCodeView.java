/*
 * View contract used by VerifyCodePresenter: it supplies the phone, is told when a code was sent,
 * and shows errors.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface VerifyCodeView extends IBaseView {
    void onCodeSent();

    void showError(int errorCode, String msg);

    String getPhone();
}
