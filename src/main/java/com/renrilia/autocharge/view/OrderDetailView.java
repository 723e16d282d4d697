/*
 * View contract that shows one order along with a vin string, or reports an error code and
 * message.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;
import com.renrilia.autocharge.models.Order;

public interface OrderDetailView extends IBaseView {
    void showOrder(Order order, String vin);

    void showError(int errorCode, String msg);
}
