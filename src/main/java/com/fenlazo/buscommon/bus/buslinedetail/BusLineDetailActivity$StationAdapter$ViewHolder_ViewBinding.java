/*
 * Binds one station row of the line detail list onto its view holder: two untyped views, lineTop
 * and lineBottow, plus the tvStation text, the ivArrive image and three location texts. unbind
 * clears the holder's seven fields and the held holder.
 */
package com.fenlazo.buscommon.bus.buslinedetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class BusLineDetailActivity$StationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BusLineDetailActivity.StationAdapter.ViewHolder target;

  public BusLineDetailActivity$StationAdapter$ViewHolder_ViewBinding(BusLineDetailActivity.StationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView returns a plain View, so these two need no cast and may be of any view
    // class in the row layout.
    target.lineTop = Utils.findRequiredView(source, R.id.lineTop, "field 'lineTop'");
    target.lineBottow = Utils.findRequiredView(source, R.id.lineBottow, "field 'lineBottow'");
    target.tvStation = Utils.findRequiredViewAsType(source, R.id.tvStation, "field 'tvStation'", TextView.class);
    target.ivArrive = Utils.findRequiredViewAsType(source, R.id.ivArrive, "field 'ivArrive'", ImageView.class);
    // The resource ids tv_location1 to 3 fill the fields tvLocation1 to 3; the id names and field
    // names differ in form, so renaming either side means editing these lines.
    target.tvLocation1 = Utils.findRequiredViewAsType(source, R.id.tv_location1, "field 'tvLocation1'", TextView.class);
    target.tvLocation2 = Utils.findRequiredViewAsType(source, R.id.tv_location2, "field 'tvLocation2'", TextView.class);
    target.tvLocation3 = Utils.findRequiredViewAsType(source, R.id.tv_location3, "field 'tvLocation3'", TextView.class);
  }

  @Override
  public void unbind() {
    BusLineDetailActivity.StationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lineTop = null;
    target.lineBottow = null;
    target.tvStation = null;
    target.ivArrive = null;
    target.tvLocation1 = null;
    target.tvLocation2 = null;
    target.tvLocation3 = null;
  }
}
