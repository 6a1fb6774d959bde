/*
 * Dagger factory that builds NetworkApi by passing a Retrofit.Builder from its provider to
 * NetworkModule.provideRadioApi. Each call asks the provider again, and a null result becomes an
 * exception.
 */
package com.lorlara.di.module;

import com.lorlara.network.artwork.NetworkApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkApiFactory implements Factory<NetworkApi> {
  private final NetworkModule appModule;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  public NetworkApiFactory(
      NetworkModule appModule,
      Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.appModule = appModule;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public NetworkApi get() {
    // Nothing is cached, so every call goes back to the module.
    return provideNetworkApi();
  }

  public static NetworkApiFactory create(
      NetworkModule appModule,
      Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new NetworkApiFactory(appModule, retrofitBuilderProvider);
  }

  /** Proxies {@link NetworkModule#provideRadioApi(Retrofit.Builder)}. */
  public NetworkApi provideNetworkApi() {
    // The builder is fetched from the provider at this call, not when the factory is created.
    return Preconditions.checkNotNull(
        appModule.provideRadioApi(retrofitBuilderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
