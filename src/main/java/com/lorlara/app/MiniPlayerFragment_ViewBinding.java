/*
 * Binds MiniPlayerFragment's five view fields by id from its layout and clears them on unbind.
 * Each lookup checks that the view exists and has the declared class, so a layout change that
 * drops or retypes one of these ids fails at bind time, not at first use.
 */
package com.lorlara.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlara.app.widget.CrossfadeImageView;
import com.lorlara.app.widget.CrossfadeRoundedImageView;
import com.lorlara.app.widget.PlaybackButton;
import com.prostreaming.hungjuryent.R;

public class MiniPlayerFragment_ViewBinding implements Unbinder {
  private MiniPlayerFragment target;

  public MiniPlayerFragment_ViewBinding(MiniPlayerFragment target, View source) {
    this.target = target;

    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.mini_player_background_view, "field 'backgroundView'", CrossfadeImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.mini_player_image_view, "field 'imageView'", CrossfadeRoundedImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.mini_player_title_text_view, "field 'titleTextView'", TextView.class);
    target.artistTextView = Utils.findRequiredViewAsType(source, R.id.mini_player_artist_text_view, "field 'artistTextView'", TextView.class);
    target.playbackButton = Utils.findRequiredViewAsType(source, R.id.mini_player_playback_button, "field 'playbackButton'", PlaybackButton.class);
  }

  @Override
  public void unbind() {
    MiniPlayerFragment target = this.target;
    // A second unbind throws because target is nulled on the first; each field is cleared so the
    // fragment keeps no views after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundView = null;
    target.imageView = null;
    target.titleTextView = null;
    target.artistTextView = null;
    target.playbackButton = null;
  }
}
