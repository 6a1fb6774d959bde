/*
 * Makes AlbumArtLoader2 objects from AppModule.provideSongService by two routes: as a Factory
 * whose get() resolves its inputs from providers, and through a static method that takes
 * already-resolved values. Both reject a null result with NullPointerException.
 */
package com.lorlara.di.module;

import android.content.Context;

import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.radio.RadioController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for AlbumArtLoader2. get() reads the context and controller from their providers on every
 * call and always yields a new loader.
 */
public final class ProvideSongServiceFactory implements Factory<AlbumArtLoader2> {
  private final AppModule appModule;

  private final Provider<Context> contextProvider;

  private final Provider<RadioController> radioControllerProvider;

  /**
   * Stores providers rather than values, so nothing is resolved until get() is called.
   */
  public ProvideSongServiceFactory(AppModule appModule,
                               Provider<Context> contextProvider,
                               Provider<RadioController> radioControllerProvider) {
    this.appModule = appModule;
    this.contextProvider = contextProvider;
    this.radioControllerProvider = radioControllerProvider;
  }

  @Override
  public AlbumArtLoader2 get() {
    return Preconditions.checkNotNull(appModule.provideSongService(contextProvider.get(), radioControllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideSongServiceFactory create(
      AppModule appModule,
      Provider<Context> contextProvider,
      Provider<RadioController> radioControllerProvider) {
    return new ProvideSongServiceFactory(appModule, contextProvider, radioControllerProvider);
  }

  /**
   * Proxies {@link AppModule#provideSongService(Context, RadioController)}.
   */
  public static AlbumArtLoader2 provideSongService(AppModule instance, Context context,
      RadioController radioController) {
    // The component's songService() uses this route, calling get() on its own providers first and
    // passing the results in.
    return Preconditions.checkNotNull(instance.provideSongService(context, radioController), "Cannot return null from a non-@Nullable @Provides method");
  }
}
