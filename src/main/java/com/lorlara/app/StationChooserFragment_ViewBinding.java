/*
 * Binds StationChooserFragment's RecyclerView by id, checking its type, and nulls it on unbind.
 */
package com.lorlara.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prostreaming.hungjuryent.R;

public class StationChooserFragment_ViewBinding implements Unbinder {
  private StationChooserFragment target;

  public StationChooserFragment_ViewBinding(StationChooserFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.station_chooser_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StationChooserFragment target = this.target;
    // A second unbind throws because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
