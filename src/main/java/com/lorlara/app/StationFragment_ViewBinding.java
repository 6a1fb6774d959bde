/*
 * View binding for StationFragment. The constructor finds six views under the given root and
 * stores them in the fragment's fields, failing if an id is missing or has the wrong type. It also
 * routes share button clicks to onShareButtonClick through a debouncing listener. unbind clears
 * those fields and the click listener, and it may be called only once.
 */
package com.lorlara.app;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlara.app.widget.CrossfadeImageView;
import com.lorlara.app.widget.PlaybackButton;
import com.prostreaming.hungjuryent.R;

public class StationFragment_ViewBinding implements Unbinder {
  private StationFragment target;

  /**
   * This is kept so unbind can detach the click listener, because the fragment has no field for
   * the share button.
   */
  private View shareButton;

  public StationFragment_ViewBinding(final StationFragment target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.station_image_view, "field 'imageView'", CrossfadeImageView.class);
    target.bottomBackgroundView = Utils.findRequiredViewAsType(source, R.id.station_bottom_background_view, "field 'bottomBackgroundView'", CrossfadeImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.station_title_text_view, "field 'titleTextView'", TextView.class);
    target.artistTextView = Utils.findRequiredViewAsType(source, R.id.station_artist_text_view, "field 'artistTextView'", TextView.class);
    target.playbackButton = Utils.findRequiredViewAsType(source, R.id.station_playback_button, "field 'playbackButton'", PlaybackButton.class);
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.station_volume_seek_bar, "field 'volumeSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.station_share_button, "method 'onShareButtonClick'");
    shareButton = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself after the
    // current one, so a quick double tap starts one share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    StationFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.bottomBackgroundView = null;
    target.titleTextView = null;
    target.artistTextView = null;
    target.playbackButton = null;
    target.volumeSeekBar = null;

    // Detaching the listener stops later clicks from calling into a fragment whose views were
    // cleared.
    shareButton.setOnClickListener(null);
    shareButton = null;
  }
}
