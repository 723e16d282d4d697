/*
 * Wires MineFrag to its layout. bind looks up each view by id and assigns six of them to the
 * fragment's fields. It gives five of them a debouncing click listener that forwards to the
 * fragment's single onClick, which switches on the view id. unbind clears those six fields.
 */
package com.renrilia.autocharge.activity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrilia.autocharge.R;

/**
 * Binds MineFrag's views and routes all five click targets to its single onClick.
 */
public class MineFrag$$ViewBinder<T extends MineFrag> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, with the quoted description in its message, when the id is missing
    // from the inflated layout, so a renamed id fails at bind time rather than later as a null
    // field.
    view = finder.findRequiredView(source, R.id.tv_fram_mine_phonenum, "field 'mTvPhonenum'");
    target.mTvPhonenum = finder.castView(view, R.id.tv_fram_mine_phonenum, "field 'mTvPhonenum'");
    view = finder.findRequiredView(source, R.id.tv_fram_mine_plate, "field 'mTvPlate'");
    target.mTvPlate = finder.castView(view, R.id.tv_fram_mine_plate, "field 'mTvPlate'");
    view = finder.findRequiredView(source, R.id.switch_fram_mine_receive_order, "field 'mSwitchReceiveOrder' and method 'onClick'");
    target.mSwitchReceiveOrder = finder.castView(view, R.id.switch_fram_mine_receive_order, "field 'mSwitchReceiveOrder'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on a later
    // main-thread pass, so a fast double tap does not call onClick twice in a row.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_fram_mine_order_history, "field 'mTvOrderHistory' and method 'onClick'");
    target.mTvOrderHistory = finder.castView(view, R.id.tv_fram_mine_order_history, "field 'mTvOrderHistory'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    // The order-manage entry has no field in the fragment; it is looked up only to attach the
    // click listener.
    view = finder.findRequiredView(source, R.id.tv_fram_mine_order_manage, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_fram_mine_modify_pwd, "field 'mTvModifyPwd' and method 'onClick'");
    target.mTvModifyPwd = finder.castView(view, R.id.tv_fram_mine_modify_pwd, "field 'mTvModifyPwd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_fram_mine_logout, "field 'mTvLogout' and method 'onClick'");
    target.mTvLogout = finder.castView(view, R.id.tv_fram_mine_logout, "field 'mTvLogout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mTvPhonenum = null;
    target.mTvPlate = null;
    target.mSwitchReceiveOrder = null;
    target.mTvOrderHistory = null;
    target.mTvModifyPwd = null;
    target.mTvLogout = null;
  }
}
