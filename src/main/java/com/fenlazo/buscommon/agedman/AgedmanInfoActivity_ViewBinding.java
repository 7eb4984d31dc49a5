/*
 * Links the nine view fields of AgedmanInfoActivity to views found by id under a source view. Each
 * lookup requires the view to exist with the stated type. unbind nulls those fields and drops the
 * target, so a second unbind call fails.
 */
package com.fenlazo.buscommon.agedman;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class AgedmanInfoActivity_ViewBinding implements Unbinder {
  private AgedmanInfoActivity target;

  /**
   * Assigns the fields directly, which is why they are package-visible in the activity. The string
   * names the field in the error raised when a view is missing or has the wrong type.
   */
  public AgedmanInfoActivity_ViewBinding(AgedmanInfoActivity target, View source) {
    this.target = target;

    target.etIdNo = Utils.findRequiredViewAsType(source, R.id.et_idNo, "field 'etIdNo'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.tv_expireDate1 = Utils.findRequiredViewAsType(source, R.id.tv_expireDate1, "field 'tv_expireDate1'", TextView.class);
    target.tv_expireDate2 = Utils.findRequiredViewAsType(source, R.id.tv_expireDate2, "field 'tv_expireDate2'", TextView.class);
    target.et_cardNo = Utils.findRequiredViewAsType(source, R.id.et_cardNo, "field 'et_cardNo'", EditText.class);
    target.cb_yinsi = Utils.findRequiredViewAsType(source, R.id.cb_yinsi, "field 'cb_yinsi'", CheckBox.class);
    target.tv_yinsi = Utils.findRequiredViewAsType(source, R.id.tv_yinsi, "field 'tv_yinsi'", TextView.class);
    target.cb_yinsi_sf = Utils.findRequiredViewAsType(source, R.id.cb_yinsi_sf, "field 'cb_yinsi_sf'", CheckBox.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
  }

  @Override
  public void unbind() {
    AgedmanInfoActivity target = this.target;
    // The null target marks bindings that were already cleared. Calling unbind twice throws
    // IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etIdNo = null;
    target.etName = null;
    target.tv_expireDate1 = null;
    target.tv_expireDate2 = null;
    target.et_cardNo = null;
    target.cb_yinsi = null;
    target.tv_yinsi = null;
    target.cb_yinsi_sf = null;
    target.btn_next = null;
  }
}
