/*
 * ButterKnife binding with a single field: the constructor puts the tv_yinsi TextView from source
 * into AboutUserActivity, and unbind, allowed only once, clears it.
 */
package com.fenlazo.buscommon.usercenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class AboutUserActivity_ViewBinding implements Unbinder {
  private AboutUserActivity target;

  public AboutUserActivity_ViewBinding(AboutUserActivity target, View source) {
    this.target = target;

    // Throws if the layout lacks tv_yinsi or if that view is not a TextView.
    target.tv_yinsi = Utils.findRequiredViewAsType(source, R.id.tv_yinsi, "field 'tv_yinsi'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutUserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_yinsi = null;
  }
}
