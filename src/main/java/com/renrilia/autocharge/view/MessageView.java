/*
 * View contract that adds one method to IBaseView, for showing a text message.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface MessageView extends IBaseView {
    void showMessage(String msg);
}
