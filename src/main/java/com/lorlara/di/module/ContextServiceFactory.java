/*
 * Dagger factory that gets a Gson by passing the Context from contextProvider to
 * NetworkModule.provideGson. A null result is turned into an exception with the quoted message.
 */
package com.lorlara.di.module;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a Gson through the module's provideGson. A fresh Context is asked of contextProvider
 * on each call.
 */
public final class ContextServiceFactory implements Factory<Gson> {
  private final NetworkModule appModule;

  private final Provider<Context> contextProvider;

  public ContextServiceFactory(NetworkModule appModule, Provider<Context> contextProvider) {
    this.appModule = appModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public Gson get() {
    // Calls the module again on every request, since this class caches nothing.
    return provideGson();
  }

  public static ContextServiceFactory create(NetworkModule appModule, Provider<Context> contextProvider) {
    return new ContextServiceFactory(appModule, contextProvider);
  }

  /** Proxies {@link NetworkModule#provideGson(Context)}. */
  public Gson provideGson() {
    // Preconditions.checkNotNull throws NullPointerException when the module returns null.
    return Preconditions.checkNotNull(
        appModule.provideGson(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
