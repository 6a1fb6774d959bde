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

  /**
   * Despite the method name, this stores a NetworkApi in networkApi.
   */
  public static void injectPlayerImageLoader(LastPlayedFragment instance,
      NetworkApi playerImageLoader) {
    instance.networkApi = playerImageLoader;
  }

  public static void injectSongSearchApi(LastPlayedFragment instance,
      AmazonApi songSearchApi) {
    instance.songSearchApi = songSearchApi;
  }

  /**
   * Injected as a Provider, so the fragment can ask for loaders when needed. It is stored in
   * songDetailsFetcherProvider.
   */
  public static void injectBackgroundImageLoader(LastPlayedFragment instance,
      Provider<AlbumArtLoader2> backgroundImageLoader) {
    instance.songDetailsFetcherProvider = backgroundImageLoader;
  }
}
