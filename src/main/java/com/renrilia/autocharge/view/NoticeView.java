/*
 * View contract for showing a plain message or an error with its code.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface NoticeView extends IBaseView {
    void showMessage(String msg);

    void showError(int errorCode, String msg);
}
