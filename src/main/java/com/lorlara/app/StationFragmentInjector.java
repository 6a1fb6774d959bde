/*
 * Static setters that give StationFragment its RadioController, its main and background
 * AlbumArtLoader2 objects and its StreamErrorDialog by plain field assignment.
 * StationFragment.onCreate configures both loaders, so they must be set before that method's body
 * runs.
 */
package com.lorlara.app;

import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.StreamErrorDialog;
import com.lorlara.radio.RadioController;

public final class StationFragmentInjector {
  public static void injectRadioManager(StationFragment instance,
      RadioController radioPlayer) {
    instance.radioPlayer = radioPlayer;
  }

  public static void injectImageLoader(StationFragment instance,
      AlbumArtLoader2 imageLoader) {
    instance.imageLoader = imageLoader;
  }

  public static void injectBackgroundImageLoader(StationFragment instance,
      AlbumArtLoader2 backgroundImageLoader) {
    instance.backgroundImageLoader = backgroundImageLoader;
  }

  public static void injectErrorDialog(StationFragment instance,
      StreamErrorDialog errorDialog) {
    instance.errorDialog = errorDialog;
  }
}
