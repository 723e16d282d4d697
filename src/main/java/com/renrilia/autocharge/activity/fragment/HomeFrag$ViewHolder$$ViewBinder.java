/*
 * Binds the views of the order-info bottom-sheet layout into a HomeFrag.ViewHolder and releases
 * them again. bind looks up each id in source, which for the holder is the inflated dialog view,
 * casts it to the field's declared type and stores it. unbind nulls the same seventeen fields. No
 * listeners are attached here; the cancel and commit clicks are wired by HomeFrag.showOrderDialog
 * after binding.
 */
package com.renrilia.autocharge.activity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilia.autocharge.R;

public class HomeFrag$ViewHolder$$ViewBinder<T extends HomeFrag.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.bottom_dialog_orderinfo_tv_cancel, "field 'mTvCancel'");
    target.mTvCancel = finder.castView(view, R.id.bottom_dialog_orderinfo_tv_cancel, "field 'mTvCancel'");
    view = (View) finder.findRequiredView(source, R.id.bottom_dialog_orderinfo_tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.bottom_dialog_orderinfo_tv_title, "field 'mTvTitle'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_tv_order_id, "field 'mOrderId'");
    target.mOrderId = finder.castView(view, R.id.common_orderinfo_tv_order_id, "field 'mOrderId'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_tv_car_plate, "field 'mCarPlate'");
    target.mCarPlate = finder.castView(view, R.id.common_orderinfo_tv_car_plate, "field 'mCarPlate'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_tv_car_own, "field 'mCarOwn'");
    target.mCarOwn = finder.castView(view, R.id.common_orderinfo_tv_car_own, "field 'mCarOwn'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_tv_car_soc, "field 'mCarSoc'");
    target.mCarSoc = finder.castView(view, R.id.common_orderinfo_tv_car_soc, "field 'mCarSoc'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_tv_phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.common_orderinfo_tv_phone, "field 'mPhone'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_iv_ordertype, "field 'mIvOrderType'");
    target.mIvOrderType = finder.castView(view, R.id.common_orderinfo_iv_ordertype, "field 'mIvOrderType'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_tv_pretime, "field 'mPreTime'");
    target.mPreTime = finder.castView(view, R.id.common_orderinfo_tv_pretime, "field 'mPreTime'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_tv_dispatchtime, "field 'mDispatchTime'");
    target.mDispatchTime = finder.castView(view, R.id.common_orderinfo_tv_dispatchtime, "field 'mDispatchTime'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_tv_rushtime, "field 'mRushTime'");
    target.mRushTime = finder.castView(view, R.id.common_orderinfo_tv_rushtime, "field 'mRushTime'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_tv_address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.common_orderinfo_tv_address, "field 'mAddress'");
    // The four ll fields are bound as LinearLayout containers so that HomeFrag can show or hide
    // whole rows per order type, rather than only single text views. Their ids must therefore name
    // LinearLayouts in the layout, or the cast fails.
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_ll_pretime, "field 'mllPretime'");
    target.mllPretime = finder.castView(view, R.id.common_orderinfo_ll_pretime, "field 'mllPretime'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_ll_dispatchtime, "field 'mllDispatchtime'");
    target.mllDispatchtime = finder.castView(view, R.id.common_orderinfo_ll_dispatchtime, "field 'mllDispatchtime'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_ll_rushtime, "field 'mllRushtime'");
    target.mllRushtime = finder.castView(view, R.id.common_orderinfo_ll_rushtime, "field 'mllRushtime'");
    view = (View) finder.findRequiredView(source, R.id.common_orderinfo_ll_remark, "field 'mllRemark'");
    target.mllRemark = finder.castView(view, R.id.common_orderinfo_ll_remark, "field 'mllRemark'");
    view = (View) finder.findRequiredView(source, R.id.bottom_dialog_orderinfo_tv_commit, "field 'mBtCommit'");
    target.mBtCommit = finder.castView(view, R.id.bottom_dialog_orderinfo_tv_commit, "field 'mBtCommit'");
  }

  @Override
  public void unbind(T target) {
    target.mTvCancel = null;
    target.mTvTitle = null;
    target.mOrderId = null;
    target.mCarPlate = null;
    target.mCarOwn = null;
    target.mCarSoc = null;
    target.mPhone = null;
    target.mIvOrderType = null;
    target.mPreTime = null;
    target.mDispatchTime = null;
    target.mRushTime = null;
    target.mAddress = null;
    target.mllPretime = null;
    target.mllDispatchtime = null;
    target.mllRushtime = null;
    target.mllRemark = null;
    target.mBtCommit = null;
  }
}
