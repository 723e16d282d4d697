/*
 * Finds the required view with id order__fram_list in the given source, casts it to
 * HTRefreshRecyclerView and assigns it to the target fragment's mRefreshLayout; unbind sets that
 * field back to null.
 */
package com.renrilia.autocharge.activity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshRecyclerView;
import com.renrilia.autocharge.R;

public class HistoryCancelOrder$$ViewBinder<T extends com.renrilia.autocharge.activity.fragment.HistoryCancelOrder> implements butterknife.ButterKnife.ViewBinder<T> {
    public HistoryCancelOrder$$ViewBinder() {
    }

    public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // ButterKnife fails here if the id is absent, and its error message names the field.
        view = (View) finder.findRequiredView(source, R.id.order__fram_list, "field \'mRefreshLayout\'");
        target.mRefreshLayout = (HTRefreshRecyclerView) finder.castView(view, R.id.order__fram_list, "field \'mRefreshLayout\'");
    }

    /**
     * Once the field is null, the fragment's null checks on mRefreshLayout skip their work.
     */
    public void unbind(T target) {
        target.mRefreshLayout = null;
    }
}
