/*
 * Wraps AppModule.provideStorage as a Factory: get() resolves the context and Gson from their
 * providers, builds a PrefStorage, and throws NullPointerException if the module returns null.
 */
package com.lorlara.di.module;

import android.content.Context;

import com.lorlara.prefs.PrefStorage;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideStorageFactory implements Factory<PrefStorage> {
  private final AppModule appModule;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  public ProvideStorageFactory(AppModule appModule,
                               Provider<Context> contextProvider,
                               Provider<Gson> gsonProvider) {
    this.appModule = appModule;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public PrefStorage get() {
    // A new PrefStorage per call; the component wraps this factory in DoubleCheck, so the playback
    // service and the RadioController see the same storage.
    return Preconditions.checkNotNull(appModule.provideStorage(contextProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideStorageFactory create(
      AppModule appModule,
      Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new ProvideStorageFactory(appModule, contextProvider, gsonProvider);
  }

}
