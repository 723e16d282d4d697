/*
 * Connects HomeFrag's map view, its locate button and a placeholder view to the inflated layout,
 * and clears those fields again on unbind.
 */
package com.renrilia.autocharge.activity.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.mapapi.map.MapView;
import com.renrilia.autocharge.R;

public class HomeFrag$$ViewBinder<T extends HomeFrag> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.mapView, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.mapView, "field 'mMapView'");
    view = (View) finder.findRequiredView(source, R.id.iv_location, "field 'mIvLocation' and method 'onClick'");
    target.mIvLocation = finder.castView(view, R.id.iv_location, "field 'mIvLocation'");
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap does not restart location twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tempview, "field 'mTempView'");
    target.mTempView = view;
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listener stays attached to the button view.
    target.mMapView = null;
    target.mIvLocation = null;
    target.mTempView = null;
  }
}
