/*
 * Static helper that assigns a RadioController to a ContactFragment's radioManager field.
 */
package com.lorlara.app;

import com.lorlara.radio.RadioController;

public final class ContactFragmentInjector {
  public static void injectRadioManager(ContactFragment instance,
      RadioController radioManager) {
    instance.radioManager = radioManager;
  }
}
