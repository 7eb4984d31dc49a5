/*
 * Binds the ID-card screen's four image views and its next button from source onto the activity in
 * the constructor. unbind sets all five fields and the stored activity back to null.
 */
package com.fenlazo.buscommon.agedman;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class IDCardActivity_ViewBinding implements Unbinder {
  private IDCardActivity target;

  public IDCardActivity_ViewBinding(IDCardActivity target, View source) {
    this.target = target;

    // Each id in source must hold a view of the stated class; the quoted text names the target
    // field in the lookup's error report.
    target.iv_pic1 = Utils.findRequiredViewAsType(source, R.id.iv_pic1, "field 'iv_pic1'", ImageView.class);
    target.iv_pic2 = Utils.findRequiredViewAsType(source, R.id.iv_pic2, "field 'iv_pic2'", ImageView.class);
    target.iv_pz1 = Utils.findRequiredViewAsType(source, R.id.iv_pz1, "field 'iv_pz1'", ImageView.class);
    target.iv_pz2 = Utils.findRequiredViewAsType(source, R.id.iv_pz2, "field 'iv_pz2'", ImageView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
  }

  @Override
  public void unbind() {
    IDCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_pic1 = null;
    target.iv_pic2 = null;
    target.iv_pz1 = null;
    target.iv_pz2 = null;
    target.btn_next = null;
  }
}
