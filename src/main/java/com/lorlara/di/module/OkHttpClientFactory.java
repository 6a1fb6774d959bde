/*
 * Dagger factory that gets an OkHttpClient from NetworkModule.provideOkHttpClient on each call and
 * rejects a null result with an exception.
 */
package com.lorlara.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule appModule;

  public OkHttpClientFactory(NetworkModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient();
  }

  public static OkHttpClientFactory create(NetworkModule appModule) {
    return new OkHttpClientFactory(appModule);
  }

  /** Proxies {@link NetworkModule#provideOkHttpClient()}. */
  public OkHttpClient provideOkHttpClient() {
    // Preconditions.checkNotNull throws NullPointerException with the quoted message when the
    // module returns null.
    return Preconditions.checkNotNull(
        appModule.provideOkHttpClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
