/*
 * Wires SettingActivity's layout into the activity: bind looks up each required view by id, casts
 * the view into the matching field, and attaches click listeners that all forward to
 * target.onClick. unbind sets the four fields back to null. findRequiredView fails when a view is
 * missing, so every id used here must exist in the layout passed as source.
 */
package com.renrilia.autocharge.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrilia.autocharge.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_act_set_phonenum, "field 'mTvActSetPhonenum'");
    target.mTvActSetPhonenum = finder.castView(view, R.id.tv_act_set_phonenum, "field 'mTvActSetPhonenum'");
    view = finder.findRequiredView(source, R.id.tv_act_set_plate, "field 'mTvActSetPlate'");
    target.mTvActSetPlate = finder.castView(view, R.id.tv_act_set_plate, "field 'mTvActSetPlate'");
    view = finder.findRequiredView(source, R.id.switch_act_set_receive_order, "field 'mSwitchReceiveOrder'");
    target.mSwitchReceiveOrder = finder.castView(view, R.id.switch_act_set_receive_order, "field 'mSwitchReceiveOrder'");
    view = finder.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'onClick'");
    target.mLogout = finder.castView(view, R.id.logout, "field 'mLogout'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The password and back views only get listeners and have no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.tv_act_set_modify_pwd, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTvActSetPhonenum = null;
    target.mTvActSetPlate = null;
    target.mSwitchReceiveOrder = null;
    target.mLogout = null;
  }
}
