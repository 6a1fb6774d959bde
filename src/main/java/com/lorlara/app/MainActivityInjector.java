/*
 * Static setters that fill MainActivity's preferences and imageLoader fields by direct assignment,
 * one method per dependency.
 */
package com.lorlara.app;

import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.PrefStorage;

public final class MainActivityInjector {
  public static void injectPreferences(MainActivity instance,
      PrefStorage preferences) {
    instance.preferences = preferences;
  }

  public static void injectImageLoader(MainActivity instance,
      AlbumArtLoader2 imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
