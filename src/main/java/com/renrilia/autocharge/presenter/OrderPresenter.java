/*
 * Drives order lists and order actions for an OrderPageView: cancelling, changing state, paged
 * loading and arrival notices. All are posted as JSON with the fields wrapped under params.
 * Successful actions update the passed Order object in place before telling the view, so the
 * caller's copy already shows the new state. The five list loaders all post to the same getOrders
 * endpoint. They differ only in filters and in whether they tag the request, show toasts and
 * report HTTP errors. Each parses the reply into Order objects and calls showOrders with the state
 * it asked for.
 */
package com.renrilia.autocharge.presenter;

import com.alibaba.fastjson.JSON;
import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.view.OrderDetailView;
import com.renrilia.autocharge.view.OrderPageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderPresenter extends BasePresenter<OrderPageView> {

    public OrderPresenter(OrderPageView view) {
        super(view);
    }

    /**
     * Does nothing for a null order. The request is tagged with the view's toString, so getView()
     * must not be null when this is called, even though the callbacks check it.
     */
    public void cancelOrder(final Order order, String reason, int category) {
        if (order != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("orderId", order.orderId);
            params.put("reason", reason);
            // category is sent as reasonCode, next to the free-text reason.
            params.put("reasonCode", category);
            RequestUtil.url("http://203.0.113.10:4711/app/order/cancelOrder")
                    .injectView(getView())
                    .params(params)
                    .requestType(HttpUtil.RequestBodyType.JSON)
                    .params(wrapParams(params))
                    .showProgressDialog()
                    .showErrorToast()
                    .tag(getView().toString())
                    .callback(new HttpCallbackListener() {
                        @Override
                        public void onRequestSuccess(String s, Object o) {
                            // Set only after the server accepts the cancel, and on the caller's
                            // own Order. Lists holding that object therefore already see state 4
                            // when showOrderCancelled runs.
                            order.orderState = 4;
                            if (getView() != null) {
                                getView().showOrderCancelled(order);
                            }
                        }

                        @Override
                        public boolean onRequestFailed(int errorCode, String errorMessage) {
                            if (getView() != null) {
                                getView().showError(errorCode, errorMessage);
                            }
                            return false;
                        }
                    }).post();
        }
    }

    /**
     * Does nothing for a null order. Unlike cancelOrder, it tolerates a null view: the tag falls
     * back to this presenter's toString.
     */
    public void changeOrderState(final int state, final Order order) {
        if (order != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("orderId", order.orderId);
            params.put("status", state);
            String tag = getView() == null ? this.toString() : getView().toString();
            RequestUtil.url("http://203.0.113.10:4711/app/order/changeState")
                    .injectView(getView())
                    .requestType(HttpUtil.RequestBodyType.JSON)
                    .params(wrapParams(params))
                    .showProgressDialog()
                    .tag(tag)
                    .showErrorToast()
                    .callback(new HttpCallbackListener() {
                        @Override
                        public void onRequestSuccess(String s, Object o) {
                            // The old state is saved before the overwrite so the view gets both.
                            // An order at 1 moved to 2 arrives as showOrderStateChanged(order, 1,
                            // 2).
                            int oldState = order.orderState;
                            order.orderState = state;
                            if (getView() != null) {
                                getView().showOrderStateChanged(order, oldState, state);
                            }
                        }

                        // Overridden empty, so an HTTP status error on a state change produces no
                        // view callback; request failures still reach showError.
                        @Override
                        public void onHttpStateError(String message, int status) {
                        }

                        @Override
                        public boolean onRequestFailed(int errorCode, String errorMessage) {
                            if (getView() != null) {
                                getView().showError(errorCode, errorMessage);
                            }
                            return false;
                        }
                    }).post();
        }
    }

    /**
     * synchronized holds this presenter's lock only while the method runs; replies arrive later
     * through the callback. A state of -1 leaves orderState out, so the server gets only the
     * paging fields, e.g. {params={pageIndex=1, pageCount=10}}.
     */
    public synchronized void loadOrders(final int state, final int pageIndex, int pageCount) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageCount);
        if (state != -1) {
            params.put("orderState", state);
        }
        RequestUtil.url("http://203.0.113.10:4711/app/order/getOrders")
                .injectView(getView())
                .params(wrapParams(params))
                .showErrorToast()
                .tag(getView().toString())
                .requestType(HttpUtil.RequestBodyType.JSON)
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        try {
                            // Any exception while parsing, such as a reply that is not a JSON
                            // array, becomes showError(0, ...) instead of propagating.
                            List<Order> orders = JSON.parseArray(s, Order.class);
                            if (getView() != null) {
                                // state is echoed back as requested, -1 included, so the view
                                // knows which list the page belongs to.
                                getView().showOrders(orders, state);
                            }
                        } catch (Exception e) {
                            if (getView() != null) {
                                getView().showError(0, "数据出错了");
                            }
                        }
                    }

                    @Override
                    public void onHttpStateError(String message, int status) {
                        // HTTP status errors are forwarded to the view's own handler; the silent
                        // loaders do not do this.
                        getView().onHttpStateError(message, status);
                    }

                    @Override
                    public boolean onRequestFailed(int errorCode, String errorMessage) {
                        getView().showError(errorCode, errorMessage);
                        return false;
                    }
                }).post();
    }

    /**
     * Same as loadOrders, plus start_time and end_time, sent to the same getOrders endpoint; -1
     * again omits the state filter.
     */
    public synchronized void loadOrdersByTime(final int state, final int pageIndex, int pageCount, String
            start, String end) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageCount);
        params.put("start_time", start);
        params.put("end_time", end);
        if (state != -1) {
            params.put("orderState", state);
        }
        RequestUtil.url("http://203.0.113.10:4711/app/order/getOrders")
                .injectView(getView())
                .params(wrapParams(params))
                .showErrorToast()
                .tag(getView().toString())
                .requestType(HttpUtil.RequestBodyType.JSON)
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        try {
                            List<Order> orders = JSON.parseArray(s, Order.class);
                            if (getView() != null) {
                                getView().showOrders(orders, state);
                            }
                        } catch (Exception e) {
                            if (getView() != null) {
                                getView().showError(0, "数据出错了");
                            }
                        }
                    }

                    @Override
                    public void onHttpStateError(String message, int status) {
                        getView().onHttpStateError(message, status);
                    }

                    @Override
                    public boolean onRequestFailed(int errorCode, String errorMessage) {
                        getView().showError(errorCode, errorMessage);
                        return false;
                    }
                }).post();
    }

    /**
     * 在后台加载订单，加载数据过程中不会有任何页面提示。
     *
     * @param state     订单状态
     * @param pageIndex 页号
     * @param pageCount 每页数量
     */
    public void loadOrdersSilently(final int state, int pageIndex, int pageCount) {
        // Differs from loadOrders only in the request options: no error toast, no tag and no lock,
        // and HTTP status errors are swallowed. onRequestFailed is not overridden, so request
        // failures go to the base listener. A reply that fails to parse still reaches showError.
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageCount);
        if (state != -1) {
            params.put("orderState", state);
        }
        RequestUtil.url("http://203.0.113.10:4711/app/order/getOrders")
                .injectView(getView())
                .params(wrapParams(params))
                .requestType(HttpUtil.RequestBodyType.JSON)
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        try {
                            List<Order> orders = JSON.parseArray(s, Order.class);
                            if (getView() != null) {
                                getView().showOrders(orders, state);
                            }
                        } catch (Exception e) {
                            if (getView() != null) {
                                getView().showError(0, "数据出错了");
                            }
                        }
                    }

                    @Override
                    public void onHttpStateError(String message, int status) {
                    }
                }).post();
    }

    /**
     * Time-ranged counterpart of loadOrdersSilently, with the same quiet options and the same
     * parsing path.
     */
    public void loadOrdersByTimeSilently(final int state, int pageIndex, int pageCount, String
            start, String end) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageCount);
        params.put("start_time", start);
        params.put("end_time", end);
        if (state != -1) {
            params.put("orderState", state);
        }
        RequestUtil.url("http://203.0.113.10:4711/app/order/getOrders")
                .injectView(getView())
                .params(wrapParams(params))
                .requestType(HttpUtil.RequestBodyType.JSON)
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        try {
                            List<Order> orders = JSON.parseArray(s, Order.class);
                            if (getView() != null) {
                                getView().showOrders(orders, state);
                            }
                        } catch (Exception e) {
                            if (getView() != null) {
                                getView().showError(0, "数据出错了");
                            }
                        }
                    }

                    @Override
                    public void onHttpStateError(String message, int status) {
                    }
                }).post();
    }

    /**
     * Always asks for page 1 with 20 entries and always sends orderState -2. The same -2 goes to
     * showOrders, so the view can tell these results from state-filtered pages. The request is
     * tagged with this presenter rather than the view.
     */
    public void loadRecentOrders() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", 1);
        params.put("pageCount", 20);
        params.put("orderState", -2);
        RequestUtil.url("http://203.0.113.10:4711/app/order/getOrders")
                .injectView(getView())
                .params(wrapParams(params))
                .tag(toString())
                .requestType(HttpUtil.RequestBodyType.JSON)
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String s, Object o) {
                        try {
                            List<Order> orders = JSON.parseArray(s, Order.class);
                            if (getView() != null) {
                                getView().showOrders(orders, -2);
                            }
                        } catch (Exception e) {
                            if (getView() != null) {
                                getView().showError(0, "数据出错了");
                            }
                        }
                    }

                    @Override
                    public void onHttpStateError(String message, int status) {
                    }

                    // Both failure callbacks do nothing, so only a parse failure reaches the view.
                    @Override
                    public boolean onRequestFailed(int errorCode, String errorMessage) {
                        return false;
                    }
                }).post();
    }

    /**
     * Reports to the OrderDetailView passed in, not the presenter's own view, and does nothing for
     * a null order. The order id is sent under order_no. The order itself is not modified; on
     * success, showOrder receives it together with the raw reply string.
     */
    public void notifyArrived(final Order order, final OrderDetailView detailView) {
        if (order != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("order_no", order.orderId);
            RequestUtil.url("http://203.0.113.10:4711/app/order/arrived")
                    .injectView(detailView)
                    .requestType(HttpUtil.RequestBodyType.JSON)
                    .params(wrapParams(params))
                    .showProgressDialog()
                    .tag(toString())
                    .showErrorToast()
                    .callback(new HttpCallbackListener() {
                        @Override
                        public void onRequestSuccess(String s, Object o) {
                            // Checked because the caller may pass null; a null detailView drops
                            // the result.
                            if (detailView != null) {
                                detailView.showOrder(order, s);
                            }
                        }

                        @Override
                        public boolean onRequestFailed(int errorCode, String errorMessage) {
                            if (detailView != null) {
                                detailView.showError(errorCode, errorMessage);
                            }
                            return false;
                        }
                    }).post();
        }
    }
}
