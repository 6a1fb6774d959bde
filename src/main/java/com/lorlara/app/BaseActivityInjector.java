/*
 * Static helper that assigns a RadioController to a BaseActivity's protected radioManager field.
 */
package com.lorlara.app;

import com.lorlara.radio.RadioController;

public final class BaseActivityInjector {
  public static void injectRadioManager(BaseActivity instance,
      RadioController radioManager) {
    instance.radioManager = radioManager;
  }
}
