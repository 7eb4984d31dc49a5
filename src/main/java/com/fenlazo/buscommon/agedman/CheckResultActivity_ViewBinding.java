/*
 * Binds the result screen's image, two texts and back button from source onto the activity's
 * fields in the constructor, and unbind releases them again. Each id is looked up once, here, so
 * source must already contain every view when the binding is built.
 */
package com.fenlazo.buscommon.agedman;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class CheckResultActivity_ViewBinding implements Unbinder {
  /**
   * Set once by the constructor; unbind clears it first, so any later unbind sees null and throws.
   */
  private CheckResultActivity target;

  public CheckResultActivity_ViewBinding(CheckResultActivity target, View source) {
    this.target = target;

    target.iv_result = Utils.findRequiredViewAsType(source, R.id.iv_result, "field 'iv_result'", ImageView.class);
    target.tv_result = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tv_result'", TextView.class);
    target.tv_msg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tv_msg'", TextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", Button.class);
  }

  @Override
  public void unbind() {
    CheckResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_result = null;
    target.tv_result = null;
    target.tv_msg = null;
    target.btn_back = null;
  }
}
