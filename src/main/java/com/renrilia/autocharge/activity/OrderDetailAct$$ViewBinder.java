/*
 * Wires an order-detail screen's views into the fields of an OrderDetailAct instance and clears
 * them again. bind looks up each view by resource id inside source, casts it to the field's
 * declared type and stores it on target. Four of the views also get click listeners that forward
 * to target.onClick, which picks the screen's action by view id. bind must therefore run after the
 * layout holding these ids has been inflated, and unbind only drops the field references.
 */
package com.renrilia.autocharge.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrilia.autocharge.R;

/**
 * T is bounded by OrderDetailAct so that the field writes and onClick calls below compile for any
 * subclass passed in.
 */
public class OrderDetailAct$$ViewBinder<T extends OrderDetailAct> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when an id is absent from source,
   * and castView fails the same way when the view's class does not match the field. A renamed or
   * retyped layout view therefore stops binding here rather than leaving a null field; source is
   * the root the finder searches, such as the activity itself.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each listener attaches to whatever view it holds
    // at that moment, so each setOnClickListener must stay directly after the lookup of its own
    // view.
    View view;
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_order_id, "field 'mOrderId'");
    target.mOrderId = finder.castView(view, R.id.common_orderinfo_tv_order_id, "field 'mOrderId'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_order_state, "field 'mOrderState'");
    target.mOrderState = finder.castView(view, R.id.common_orderinfo_tv_order_state, "field 'mOrderState'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_car_plate, "field 'mCarPlate'");
    target.mCarPlate = finder.castView(view, R.id.common_orderinfo_tv_car_plate, "field 'mCarPlate'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_car_own, "field 'mCarOwn'");
    target.mCarOwn = finder.castView(view, R.id.common_orderinfo_tv_car_own, "field 'mCarOwn'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_own_and_plate, "field 'mOwnAndPlate'");
    target.mOwnAndPlate = finder.castView(view, R.id.order_detail_tv_own_and_plate, "field 'mOwnAndPlate'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_car_soc, "field 'mCarSoc'");
    target.mCarSoc = finder.castView(view, R.id.common_orderinfo_tv_car_soc, "field 'mCarSoc'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.common_orderinfo_tv_phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_iv_ordertype, "field 'mIvOrderType'");
    target.mIvOrderType = finder.castView(view, R.id.common_orderinfo_iv_ordertype, "field 'mIvOrderType'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_pretime, "field 'mPreTime'");
    target.mPreTime = finder.castView(view, R.id.common_orderinfo_tv_pretime, "field 'mPreTime'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_dispatchtime, "field 'mDispatchTime'");
    target.mDispatchTime = finder.castView(view, R.id.common_orderinfo_tv_dispatchtime, "field 'mDispatchTime'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_rushtime, "field 'mRushTime'");
    target.mRushTime = finder.castView(view, R.id.common_orderinfo_tv_rushtime, "field 'mRushTime'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.common_orderinfo_tv_address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_tv_remark, "field 'mRemark'");
    target.mRemark = finder.castView(view, R.id.common_orderinfo_tv_remark, "field 'mRemark'");
    // The description names both the field and the onClick method because this view serves both;
    // the same pattern repeats for the call, arrive and cancel views below.
    view = finder.findRequiredView(source, R.id.order_detail_tv_showmap, "field 'mShowmap' and method 'onClick'");
    target.mShowmap = finder.castView(view, R.id.order_detail_tv_showmap, "field 'mShowmap'");
    // DebouncingOnClickListener drops a click that arrives before it has re-enabled itself after
    // the previous one, so a fast double tap runs target.onClick once; p0 is the tapped view,
    // whose id onClick switches on.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_detail_tv_callphone, "field 'mCallphone' and method 'onClick'");
    target.mCallphone = finder.castView(view, R.id.order_detail_tv_callphone, "field 'mCallphone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_detail_tv_arrive, "field 'mArrive' and method 'onClick'");
    target.mArrive = finder.castView(view, R.id.order_detail_tv_arrive, "field 'mArrive'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_detail_tv_cancel, "field 'mCancel' and method 'onClick'");
    target.mCancel = finder.castView(view, R.id.order_detail_tv_cancel, "field 'mCancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The container rows are looked up after the click views, so when several ids are missing the
    // first failure reported is among the earlier lookups.
    view = finder.findRequiredView(source, R.id.common_orderinfo_ll_car_plate, "field 'mrlCarPlate'");
    target.mrlCarPlate = finder.castView(view, R.id.common_orderinfo_ll_car_plate, "field 'mrlCarPlate'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_ll_car_own, "field 'mllCarOwn'");
    target.mllCarOwn = finder.castView(view, R.id.common_orderinfo_ll_car_own, "field 'mllCarOwn'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_ll_pretime, "field 'mllPretime'");
    target.mllPretime = finder.castView(view, R.id.common_orderinfo_ll_pretime, "field 'mllPretime'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_ll_dispatchtime, "field 'mllDispatchtime'");
    target.mllDispatchtime = finder.castView(view, R.id.common_orderinfo_ll_dispatchtime, "field 'mllDispatchtime'");
    view = finder.findRequiredView(source, R.id.common_orderinfo_ll_rushtime, "field 'mllRushtime'");
    target.mllRushtime = finder.castView(view, R.id.common_orderinfo_ll_rushtime, "field 'mllRushtime'");
  }

  /**
   * Sets to null every field that bind assigned, releasing the view references; the click
   * listeners set in bind stay on their views and still hold target.
   */
  @Override public void unbind(T target) {
    target.mOrderId = null;
    target.mOrderState = null;
    target.mCarPlate = null;
    target.mCarOwn = null;
    target.mOwnAndPlate = null;
    target.mCarSoc = null;
    target.mPhone = null;
    target.mIvOrderType = null;
    target.mPreTime = null;
    target.mDispatchTime = null;
    target.mRushTime = null;
    target.mAddress = null;
    target.mRemark = null;
    target.mShowmap = null;
    target.mCallphone = null;
    target.mArrive = null;
    target.mCancel = null;
    target.mrlCarPlate = null;
    target.mllCarOwn = null;
    target.mllPretime = null;
    target.mllDispatchtime = null;
    target.mllRushtime = null;
  }
}
