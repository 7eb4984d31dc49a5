/*
 * Binds the bus code screen's name text, rounded head photo and two buttons from source onto the
 * activity in the constructor. unbind nulls these four fields along with the stored activity.
 */
package com.fenlazo.buscommon.buscode;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class BusCodeActivity_ViewBinding implements Unbinder {
  private BusCodeActivity target;

  public BusCodeActivity_ViewBinding(BusCodeActivity target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    // The layout must use a RoundedImageView from the makeramen library for iv_head_photo; a plain
    // ImageView fails the typed lookup.
    target.iv_head_photo = Utils.findRequiredViewAsType(source, R.id.iv_head_photo, "field 'iv_head_photo'", RoundedImageView.class);
    target.btn_mycard = Utils.findRequiredViewAsType(source, R.id.btn_mycard, "field 'btn_mycard'", Button.class);
    target.btn_help = Utils.findRequiredViewAsType(source, R.id.btn_help, "field 'btn_help'", Button.class);
  }

  @Override
  public void unbind() {
    BusCodeActivity target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.iv_head_photo = null;
    target.btn_mycard = null;
    target.btn_help = null;
  }
}
