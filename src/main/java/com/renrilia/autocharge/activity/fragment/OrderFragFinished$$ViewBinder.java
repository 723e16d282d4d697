/*
 * Binds the fragment's list view: bind looks up the required view with id order__fram_list in the
 * source and casts it into the target's mRefreshLayout field. Unbind sets that field back to null,
 * which the fragment's null checks rely on.
 */
package com.renrilia.autocharge.activity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshRecyclerView;
import com.renrilia.autocharge.R;

public class OrderFragFinished$$ViewBinder<T extends OrderFragFinished> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order__fram_list, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.order__fram_list, "field 'mRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
  }
}
