/*
 * ButterKnife binding that fills five PushDetailActivity fields from source by id (two title text
 * views, a content text view and two buttons) and clears them again in unbind.
 */
package com.fenlazo.buscommon.oanotify;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class PushDetailActivity_ViewBinding implements Unbinder {
  private PushDetailActivity target;

  public PushDetailActivity_ViewBinding(PushDetailActivity target, View source) {
    this.target = target;

    // title and tv_title are separate views with separate ids, and each must exist in the layout
    // or its lookup throws.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.ok = Utils.findRequiredViewAsType(source, R.id.ok, "field 'ok'", Button.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    // Here fanhui must be a Button, because the lookup casts to that type.
    target.fanhui = Utils.findRequiredViewAsType(source, R.id.fanhui, "field 'fanhui'", Button.class);
  }

  @Override
  public void unbind() {
    PushDetailActivity target = this.target;
    // unbind works once, and a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.ok = null;
    target.tv_title = null;
    target.tv_content = null;
    target.fanhui = null;
  }
}
