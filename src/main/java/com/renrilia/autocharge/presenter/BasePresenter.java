/*
 * Base presenter that holds one view for its subclasses and nests request parameters under a
 * single key.
 */
package com.renrilia.autocharge.presenter;

import com.lgm.baseframe.presenter.IBasePresenter;
import com.lgm.baseframe.ui.IBaseView;

import java.util.HashMap;
import java.util.Map;

public class BasePresenter<V extends IBaseView> implements IBasePresenter<IBaseView> {

    private final V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    @Override
    public V getView() {
        return view;
    }

    /**
     * Returns a new map: {plateNo=A1} becomes {params={plateNo=A1}}, with the caller's map stored
     * inside as is.
     */
    public Map<String, Object> wrapParams(Map<String, Object> params) {
        Map<String, Object> paramsToSend = new HashMap<>();
        paramsToSend.put("params", params);
        return paramsToSend;
    }
}
