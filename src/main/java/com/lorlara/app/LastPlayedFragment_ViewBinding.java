/*
 * Fills LastPlayedFragment's five view fields from an inflated layout and nulls them again in
 * unbind. Each lookup fails with the quoted field description if the id is missing or the view has
 * the wrong type. No click listeners are attached here.
 */
package com.lorlara.app;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prostreaming.hungjuryent.R;

public class LastPlayedFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private LastPlayedFragment target;

  public LastPlayedFragment_ViewBinding(LastPlayedFragment target, View source) {
    this.target = target;

    // Every view is required, so the layout must contain all five ids with matching types.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.last_played_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.last_played_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBarContainer = Utils.findRequiredViewAsType(source, R.id.last_played_progress_bar_container, "field 'progressBarContainer'", ViewGroup.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.last_played_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.noStationTextView = Utils.findRequiredViewAsType(source, R.id.last_played_no_station_text_view, "field 'noStationTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LastPlayedFragment target = this.target;
    // A second call to unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.progressBarContainer = null;
    target.progressBar = null;
    target.noStationTextView = null;
  }
}
