package com.lorlara.app;

import com.lorlara.network.artwork.NetworkApi;

public final class SplashActivityInjector {
  /**
   * Despite the method name, this stores a NetworkApi in radioService.
   */
  public static void injectImageLoader(SplashActivity instance,
      NetworkApi radioService) {
    instance.radioService = radioService;
  }
}
