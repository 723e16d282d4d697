/*
 * View contract for general messages and for errors reported on logout.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface ErrorView extends IBaseView {
    void showMessage(String msg);

    void showLogoutError(int errorCode, String msg);
}
