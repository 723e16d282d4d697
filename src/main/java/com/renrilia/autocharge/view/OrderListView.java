/*
 * View contract for a searchable order list: it supplies keyword, order type and search text, and
 * shows counts, totals, data, errors and failures.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface OrderListView extends IBaseView {
    void showError(int errorCode, String msg);


    String getKeyword();

    String getOrderType();

    void showCount(int count);

    void showTotal(int totalCount);

    void showData(Object obj);

    void showFailure(int errorCode, String msg);

    String getSearchText();
}
