/*
 * Factory that returns AppModule.provideContext, the application object, and throws
 * NullPointerException if the module was built with a null application.
 */
package com.lorlara.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideContextFactory implements Factory<Context> {
  private final AppModule appModule;

  public ProvideContextFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(appModule.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideContextFactory create(AppModule appModule) {
    return new ProvideContextFactory(appModule);
  }

}
