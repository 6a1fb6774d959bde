package com.lorlara.app;

import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.StreamErrorDialog;
import com.lorlara.radio.RadioController;

public final class MiniPlayerFragmentInjector {
  public static void injectRadioManager(MiniPlayerFragment instance,
      RadioController playbackManager) {
    instance.playbackManager = playbackManager;
  }

  /**
   * The names cross over: this one sets backgroundLoader, and injectBackgroundImageLoader sets
   * imageLoader.
   */
  public static void injectPlayerImageLoader(MiniPlayerFragment instance,
      AlbumArtLoader2 backgroundLoader) {
    instance.backgroundLoader = backgroundLoader;
  }

  public static void injectBackgroundImageLoader(MiniPlayerFragment instance,
      AlbumArtLoader2 imageLoader) {
    instance.imageLoader = imageLoader;
  }

  /**
   * The StreamErrorDialog is stored in visibilityController.
   */
  public static void injectActionHandler(MiniPlayerFragment instance,
      StreamErrorDialog visibilityController) {
    instance.visibilityController = visibilityController;
  }
}
