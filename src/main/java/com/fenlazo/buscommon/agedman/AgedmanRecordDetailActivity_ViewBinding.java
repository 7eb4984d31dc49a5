/*
 * Binds the five TextView fields of AgedmanRecordDetailActivity to views found under a given root
 * view, and clears them again in unbind. The constructor must run before those fields are read.
 * unbind may run only once: a second call finds target already null and throws
 * IllegalStateException.
 */
package com.fenlazo.buscommon.agedman;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class AgedmanRecordDetailActivity_ViewBinding implements Unbinder {
  private AgedmanRecordDetailActivity target;

  public AgedmanRecordDetailActivity_ViewBinding(AgedmanRecordDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is not a TextView; the quoted
    // text names the field in that error.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.createTime = Utils.findRequiredViewAsType(source, R.id.createTime, "field 'createTime'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.cardType = Utils.findRequiredViewAsType(source, R.id.cardType, "field 'cardType'", TextView.class);
    target.remark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remark'", TextView.class);
  }

  @Override
  public void unbind() {
    AgedmanRecordDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.createTime = null;
    target.status = null;
    target.cardType = null;
    target.remark = null;
  }
}
