/*
 * Static setters that give MiniPlayerFragment its controller, two album-art loaders and an error
 * dialog by plain field assignment.
 */
package com.lorlara.app;

import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.StreamErrorDialog;
import com.lorlara.radio.RadioController;

public final class MiniPlayerFragmentInjector {
  /**
   * Named for a radio manager, but it writes the fragment's playbackManager field.
   */
  public static void injectRadioManager(MiniPlayerFragment instance,
      RadioController playbackManager) {
    instance.playbackManager = playbackManager;
  }

  /**
   * The background and foreground images use separate AlbumArtLoader2 objects supplied by the
   * caller.
   */
  public static void injectBackgroundLoader(MiniPlayerFragment instance,
      AlbumArtLoader2 backgroundLoader) {
    instance.backgroundLoader = backgroundLoader;
  }

  public static void injectImageLoader(MiniPlayerFragment instance,
      AlbumArtLoader2 imageLoader) {
    instance.imageLoader = imageLoader;
  }

  public static void injectErrorDialog(MiniPlayerFragment instance,
      StreamErrorDialog errorDialog) {
    instance.errorDialog = errorDialog;
  }
}
