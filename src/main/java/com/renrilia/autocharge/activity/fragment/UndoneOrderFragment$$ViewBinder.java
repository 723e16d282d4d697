/*
 * Looks up the view with id order_list once the fragment layout is bound and stores it in
 * mRefreshLayout. findRequiredView fails if that view is absent.
 */
package com.renrilia.autocharge.activity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshRecyclerView;
import com.renrilia.autocharge.R;

public class UndoneOrderFragment$$ViewBinder<T extends com.renrilia.autocharge.activity.fragment.UndoneOrderFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_list, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.order_list, "field 'mRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the field lets late callbacks see null instead of a detached view.
    target.mRefreshLayout = null;
  }
}
