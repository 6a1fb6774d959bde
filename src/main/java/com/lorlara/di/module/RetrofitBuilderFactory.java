/*
 * Dagger factory that builds a Retrofit.Builder from an OkHttpClient and a Gson, each fetched from
 * its provider on every call and handed to NetworkModule.provideRetrofitBuilder. A null result
 * becomes an exception.
 */
package com.lorlara.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final NetworkModule appModule;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Supplies the Gson passed as the second argument to provideRetrofitBuilder.
   */
  private final Provider<Gson> contextServiceProvider;

  public RetrofitBuilderFactory(
      NetworkModule appModule,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> contextServiceProvider) {
    this.appModule = appModule;
    this.okHttpClientProvider = okHttpClientProvider;
    this.contextServiceProvider = contextServiceProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Nothing is cached, so each call builds a new request to the module.
    return provideRetrofitBuilder();
  }

  public static RetrofitBuilderFactory create(
      NetworkModule appModule,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> contextServiceProvider) {
    return new RetrofitBuilderFactory(appModule, okHttpClientProvider, contextServiceProvider);
  }

  /** Proxies {@link NetworkModule#provideRetrofitBuilder(OkHttpClient, Gson)}. */
  public Retrofit.Builder provideRetrofitBuilder() {
    // Java evaluates the arguments left to right, so the client provider is asked before the Gson
    // provider.
    return Preconditions.checkNotNull(
        appModule.provideRetrofitBuilder(okHttpClientProvider.get(), contextServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
