/*
 * Dagger factory that builds an AlbumArtProvider by passing a Context, an OkHttpClient, a
 * Retrofit.Builder and a RadioController, each fetched from its own provider, to
 * NetworkModule.provideSongApi. The providers are asked only inside provideSongRepository, so
 * every get() asks them again and calls the module again. A null result is turned into an
 * exception rather than returned.
 */
package com.lorlara.di.module;

import android.content.Context;

import com.lorlara.network.artwork.AlbumArtProvider;
import com.lorlara.radio.RadioController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Keeps the providers themselves rather than their values, so nothing is fetched when the factory
 * is built.
 */
public final class SongRepositoryFactory implements Factory<AlbumArtProvider> {
  private final NetworkModule appModule;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  /**
   * Supplies the RadioController passed as the last argument to provideSongApi.
   */
  private final Provider<RadioController> radioManagerProvider;

  public SongRepositoryFactory(
      NetworkModule appModule,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<RadioController> radioManagerProvider) {
    this.appModule = appModule;
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.radioManagerProvider = radioManagerProvider;
  }

  @Override
  public AlbumArtProvider get() {
    return provideSongRepository();
  }

  public static SongRepositoryFactory create(
      NetworkModule appModule,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<RadioController> radioManagerProvider) {
    return new SongRepositoryFactory(
        appModule,
        contextProvider,
        okHttpClientProvider,
        retrofitBuilderProvider,
        radioManagerProvider);
  }

  /** Proxies {@link NetworkModule#provideSongApi(Context, OkHttpClient, Retrofit.Builder, RadioController)}. */
  public AlbumArtProvider provideSongRepository() {
    // The four providers are asked in argument order: context, client, builder, then radio
    // controller. Preconditions.checkNotNull throws NullPointerException with the quoted message
    // if the module returns null.
    return Preconditions.checkNotNull(
        appModule.provideSongApi(
            contextProvider.get(),
            okHttpClientProvider.get(),
            retrofitBuilderProvider.get(),
            radioManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
