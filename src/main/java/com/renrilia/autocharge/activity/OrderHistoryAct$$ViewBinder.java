/*
 * Connects OrderHistoryAct's layout views to its fields: bind looks up each required view by id,
 * casts it into the matching target field, and gives the two date views a debouncing click
 * listener that forwards to the activity's onClick; unbind clears the same three fields so the
 * activity stops holding those views.
 */
package com.renrilia.autocharge.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrilia.autocharge.R;

public class OrderHistoryAct$$ViewBinder<T extends com.renrilia.autocharge.activity.OrderHistoryAct> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timepick_current_time, "field 'mTvCurrentTime' and method 'onClick'");
    target.mTvCurrentTime = finder.castView(view, R.id.timepick_current_time, "field 'mTvCurrentTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.timepick_chose_date, "field 'mTvChoseDate' and method 'onClick'");
    target.mTvChoseDate = finder.castView(view, R.id.timepick_chose_date, "field 'mTvChoseDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The pager is bound without a click listener, since only the two date views route to onClick.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override
  public void unbind(T target) {
    target.mTvCurrentTime = null;
    target.mTvChoseDate = null;
    target.mViewPager = null;
  }
}
