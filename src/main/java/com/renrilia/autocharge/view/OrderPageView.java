/*
 * View contract for a page of orders in one state; it also shows state transitions with old and
 * new values, cancellations and errors.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;
import com.renrilia.autocharge.models.Order;

import java.util.List;

public interface OrderPageView extends IBaseView {
    void showOrders(List<Order> orders, final int state);

    void showError(int errorCode, String msg);

    void showOrderStateChanged(Order order, int oldState, int newState);

    void showOrderCancelled(Order order);
}
