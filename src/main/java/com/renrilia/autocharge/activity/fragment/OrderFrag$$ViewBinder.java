/*
 * Binds OrderFrag's refresh list view: bind looks up the required view by its id and casts it into
 * mRefreshLayout, and unbind sets that field back to null.
 */
package com.renrilia.autocharge.activity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.netease.hearttouch.htrefreshrecyclerview.HTRefreshRecyclerView;
import com.renrilia.autocharge.R;

/**
 * 订单列表的视图绑定
 */
public class OrderFrag$$ViewBinder<T extends OrderFrag> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout lacks this id, findRequiredView fails and names the quoted field in its
    // message.
    view = finder.findRequiredView(source, R.id.order__fram_list, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.order__fram_list, "field 'mRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mRefreshLayout = null;
  }
}
