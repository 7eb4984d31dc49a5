/*
 * Fills and clears YunbanliActivity's two bound row fields: the constructor looks each one up by
 * id in the source view, and unbind sets them back to null.
 */
package com.fenlazo.buscommon;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class YunbanliActivity_ViewBinding implements Unbinder {
  private YunbanliActivity target;

  public YunbanliActivity_ViewBinding(YunbanliActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id isn't found or the view isn't a LinearLayout, and
    // the quoted field text names the field in that message.
    target.ll_laonianka = Utils.findRequiredViewAsType(source, R.id.ll_laonianka, "field 'll_laonianka'", LinearLayout.class);
    target.ll_yongjunka = Utils.findRequiredViewAsType(source, R.id.ll_yongjunka, "field 'll_yongjunka'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    YunbanliActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_laonianka = null;
    target.ll_yongjunka = null;
  }
}
