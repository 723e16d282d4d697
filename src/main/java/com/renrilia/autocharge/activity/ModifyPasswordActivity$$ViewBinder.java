/*
 * Binds ModifyPasswordActivity's phone field, three password fields, show-password check box and
 * confirm button to views looked up by id in the source, and nulls them on unbind. Every lookup is
 * required, so the layout must hold all six ids with matching view types.
 */
package com.renrilia.autocharge.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.renrilia.autocharge.R;

public class ModifyPasswordActivity$$ViewBinder<T extends com.renrilia.autocharge.activity.ModifyPasswordActivity>
        implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each id names the field in the failure message when a view
   * is missing or cannot be cast.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_act_modifypw_phone, "field 'mEtPhone'");
    target.mEtPhone = (EditText) finder.castView(view, R.id.et_act_modifypw_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.et_act_modifypw_oldpw, "field 'mEtOldpw'");
    target.mEtOldpw = (EditText) finder.castView(view, R.id.et_act_modifypw_oldpw, "field 'mEtOldpw'");
    view = finder.findRequiredView(source, R.id.et_act_modifypw_newpw, "field 'mEtNewpw'");
    target.mEtNewpw = (EditText) finder.castView(view, R.id.et_act_modifypw_newpw, "field 'mEtNewpw'");
    view = finder.findRequiredView(source, R.id.et_act_modifypw_confirmpw, "field 'mEtConfirmpw'");
    target.mEtConfirmpw = (EditText) finder.castView(view, R.id.et_act_modifypw_confirmpw, "field 'mEtConfirmpw'");
    view = finder.findRequiredView(source, R.id.cb_act_modifypw_show_pw, "field 'mCbShowPw'");
    target.mCbShowPw = (CheckBox) finder.castView(view, R.id.cb_act_modifypw_show_pw, "field 'mCbShowPw'");
    view = finder.findRequiredView(source, R.id.bt_act_modifypw_ok, "field 'mBtOk'");
    target.mBtOk = (Button) finder.castView(view, R.id.bt_act_modifypw_ok, "field 'mBtOk'");
  }

  /**
   * Clearing the fields drops the view references, so the target must not use them after unbinding
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mEtPhone = null;
    target.mEtOldpw = null;
    target.mEtNewpw = null;
    target.mEtConfirmpw = null;
    target.mCbShowPw = null;
    target.mBtOk = null;
  }
}
