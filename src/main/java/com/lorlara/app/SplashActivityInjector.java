/*
 * Static helper that stores a NetworkApi in SplashActivity's radioService field.
 */
package com.lorlara.app;

import com.lorlara.network.artwork.NetworkApi;

public final class SplashActivityInjector {
  public static void injectRadioService(SplashActivity instance,
      NetworkApi radioService) {
    instance.radioService = radioService;
  }
}
