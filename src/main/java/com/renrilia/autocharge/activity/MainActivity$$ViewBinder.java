/*
 * Binds MainActivity's view pager and tab layout fields to views found by id in the given source,
 * and clears them on unbind. Both lookups are required, so the layout must hold both ids with
 * matching view types or bind fails.
 */
package com.renrilia.autocharge.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.flyco.tablayout.CommonTabLayout;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.widget.CustomViewPager;

public class MainActivity$$ViewBinder<T extends com.renrilia.autocharge.activity.MainActivity>
        implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (CustomViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = (CommonTabLayout) finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
