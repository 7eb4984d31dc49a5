/*
 * Binds the four TextViews of one recharge-record row to the holder's fields by id. The
 * constructor looks each view up in the row and assigns it. unbind clears the fields and can run
 * only once.
 */
package com.fenlazo.buscommon.usercenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class RechargeRecordActivity$MyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RechargeRecordActivity.MyAdapter.ViewHolder target;

  public RechargeRecordActivity$MyAdapter$ViewHolder_ViewBinding(RechargeRecordActivity.MyAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the row or is not a TextView. The string names
    // the field in that failure message.
    target.tv_cardNo = Utils.findRequiredViewAsType(source, R.id.tv_cardNo, "field 'tv_cardNo'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.sumPrice = Utils.findRequiredViewAsType(source, R.id.sumPrice, "field 'sumPrice'", TextView.class);
    target.thirdStatus = Utils.findRequiredViewAsType(source, R.id.thirdStatus, "field 'thirdStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    RechargeRecordActivity.MyAdapter.ViewHolder target = this.target;
    // target is set to null on the first call, so a second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_cardNo = null;
    target.tvDate = null;
    target.sumPrice = null;
    target.thirdStatus = null;
  }
}
