/*
 * View contract that supplies a plate number and shows a receive status message or a
 * receive-status error.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface PhoneView extends IBaseView {
    void showReceiveStatusError(int errorCode, String msg);

    String getPlateNo();

    void showReceiveStatus(String msg);
}
