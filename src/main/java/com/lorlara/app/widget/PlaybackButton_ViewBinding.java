/*
 * ButterKnife binder for PlaybackButton: the constructor fills the three view fields from the
 * inflated layout, throwing if an id is missing or mistyped, and unbind nulls them once.
 */
package com.lorlara.app.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prostreaming.hungjuryent.R;

public class PlaybackButton_ViewBinding implements Unbinder {
  private PlaybackButton target;

  public PlaybackButton_ViewBinding(PlaybackButton target, View source) {
    this.target = target;

    // Runs from BaseLayoutView.init, before PlaybackButton.init tints the spinner and sizes the
    // container.
    target.container = Utils.findRequiredViewAsType(source, R.id.playback_button_container, "field 'container'", ViewGroup.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.playback_button_image_view, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.playback_button_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PlaybackButton target = this.target;
    // Only one unbind is allowed; clearing the target reference marks it as done.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.imageView = null;
    target.progressBar = null;
  }
}
