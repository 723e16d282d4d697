package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;
import com.renrilia.autocharge.models.Order;

import java.util.List;

public interface OrderPageView extends IBaseView {
    void showOrders(List<Order> orders, final int totalPage);

    void showError(int errorCode, String msg);

    void showOrderAt(Order order, int position, int pageIndex);

    void showOrder(Order order);
}
