/*
 * Binds the face screen's two image views and its next button from source onto the activity, typed
 * as ImageView and Button. unbind nulls them together with the stored activity.
 */
package com.fenlazo.buscommon.agedman;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class FaceActivity_ViewBinding implements Unbinder {
  private FaceActivity target;

  public FaceActivity_ViewBinding(FaceActivity target, View source) {
    this.target = target;

    target.iv_pic1 = Utils.findRequiredViewAsType(source, R.id.iv_pic1, "field 'iv_pic1'", ImageView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
    target.iv_pz = Utils.findRequiredViewAsType(source, R.id.iv_pz, "field 'iv_pz'", ImageView.class);
  }

  @Override
  public void unbind() {
    FaceActivity target = this.target;
    // Guards against unbinding twice: the first call leaves target null, so any later call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_pic1 = null;
    target.btn_next = null;
    target.iv_pz = null;
  }
}
