/*
 * Binds the list view with id order__fram_list into the fragment's mRefreshLayout field on bind,
 * and sets that field back to null on unbind, which is why the fragment checks it for null before
 * use.
 */
package com.renrilia.autocharge.activity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshRecyclerView;
import com.renrilia.autocharge.R;

public class HistoryDoneOrder$$ViewBinder<T extends HistoryDoneOrder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.order__fram_list, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.order__fram_list, "field 'mRefreshLayout'");
    }

    @Override
    public void unbind(T target) {
        target.mRefreshLayout = null;
    }
}
