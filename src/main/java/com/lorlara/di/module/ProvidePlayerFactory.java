/*
 * Wraps AppModule.provideRadioPlayer as a Factory, resolving the context and preference storage
 * from their providers on each get().
 */
package com.lorlara.di.module;

import android.content.Context;

import com.lorlara.prefs.PrefStorage;
import com.lorlara.radio.RadioController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidePlayerFactory implements Factory<RadioController> {
  private final AppModule appModule;

  private final Provider<Context> contextProvider;

  private final Provider<PrefStorage> prefStorageProvider;

  public ProvidePlayerFactory(AppModule appModule,
                               Provider<Context> contextProvider,
                               Provider<PrefStorage> prefStorageProvider) {
    this.appModule = appModule;
    this.contextProvider = contextProvider;
    this.prefStorageProvider = prefStorageProvider;
  }

  @Override
  public RadioController get() {
    // Each call constructs a new RadioController, and the component memoizes this factory so the
    // app shares one. A null from the module raises NullPointerException with the given message.
    return Preconditions.checkNotNull(appModule.provideRadioPlayer(contextProvider.get(), prefStorageProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvidePlayerFactory create(
      AppModule appModule,
      Provider<Context> contextProvider,
      Provider<PrefStorage> prefStorageProvider) {
    return new ProvidePlayerFactory(appModule, contextProvider, prefStorageProvider);
  }

}
