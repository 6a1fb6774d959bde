/*
 * Static setters that fill StationChooserFragment's playbackManager with a RadioController and its
 * imageLoaderProvider with a Provider of AlbumArtLoader2, by direct assignment.
 */
package com.lorlara.app;

import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.radio.RadioController;

import javax.inject.Provider;

public final class StationChooserFragmentInjector {
  public static void injectRadioManager(StationChooserFragment instance,
      RadioController playbackManager) {
    instance.playbackManager = playbackManager;
  }

  public static void injectImageLoaderProvider(StationChooserFragment instance,
      Provider<AlbumArtLoader2> imageLoaderProvider) {
    instance.imageLoaderProvider = imageLoaderProvider;
  }
}
