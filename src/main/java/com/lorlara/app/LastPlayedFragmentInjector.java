/*
 * Static setters that fill LastPlayedFragment's radioManager, networkApi, songSearchApi and
 * imageLoaderProvider fields. Each one only assigns the given object, without checks, so a null
 * argument leaves that field null.
 */
package com.lorlara.app;

import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.network.artwork.AmazonApi;
import com.lorlara.network.artwork.NetworkApi;
import com.lorlara.radio.RadioController;

import javax.inject.Provider;

public final class LastPlayedFragmentInjector {
  public static void injectRadioManager(LastPlayedFragment instance,
      RadioController radioManager) {
    instance.radioManager = radioManager;
  }

  public static void injectNetworkApi(LastPlayedFragment instance,
      NetworkApi networkApi) {
    instance.networkApi = networkApi;
  }

  public static void injectSongSearchApi(LastPlayedFragment instance,
      AmazonApi songSearchApi) {
    instance.songSearchApi = songSearchApi;
  }

  /**
   * Injected as a Provider, so the fragment can ask for loaders when needed.
   */
  public static void injectImageLoaderProvider(LastPlayedFragment instance,
      Provider<AlbumArtLoader2> imageLoaderProvider) {
    instance.imageLoaderProvider = imageLoaderProvider;
  }
}
