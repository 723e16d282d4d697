/*
 * View contract for changing a receive state: it supplies user, plate, state and reject reason,
 * and reports success, errors and connection errors.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface RegisterView extends IBaseView {

    void showChangeReceiveError(int errorCode, String msg);

    String getUserName();

    void onReceiveStateChanged();

    void showChangeReceiveConnectionError(String msg);

    int getReceiveState();

    String getPlateNo();

    String getRejectReason();

}
