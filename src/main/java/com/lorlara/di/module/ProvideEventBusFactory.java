/*
 * Adapts AppModule.provideStreamErrorDialog and rejects a null result with NullPointerException.
 */
package com.lorlara.di.module;

import com.lorlara.prefs.StreamErrorDialog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideEventBusFactory implements Factory<StreamErrorDialog> {
  private final AppModule appModule;

  public ProvideEventBusFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public StreamErrorDialog get() {
    return Preconditions.checkNotNull(appModule.provideStreamErrorDialog(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Unlike the other create methods, this returns a dialog, not a factory; each call gives a new
   * StreamErrorDialog.
   */
  public static StreamErrorDialog create(AppModule appModule) {
    return Preconditions.checkNotNull(appModule.provideStreamErrorDialog(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
