/*
 * Binds the list view with id order_list to the fragment's mRefreshLayout field, and clears that
 * field on unbind; findRequiredView fails with a message naming the field if the layout lacks that
 * view.
 */
package com.renrilia.autocharge.activity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.renrilia.autocharge.R;

public class CancelOrderFragment$$ViewBinder<T extends CancelOrderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_list, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.order_list, "field 'mRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
  }
}
