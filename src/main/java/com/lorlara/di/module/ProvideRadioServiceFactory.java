/*
 * Wraps AppModule.providePlaybackNotifier as a Factory: get() resolves the context, the radio
 * controller and an album-art loader from their providers, hands them to the module, and rejects a
 * null result with NullPointerException. Whether the notifier shares its controller with other
 * objects depends on the controller provider passed to create.
 */
package com.lorlara.di.module;

import android.content.Context;

import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.radio.PlaybackNotifier;
import com.lorlara.radio.RadioController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds PlaybackNotifier. The loader provider is asked on each get(), so when it is
 * songServiceFactory every notifier receives its own AlbumArtLoader2.
 */
public final class ProvideRadioServiceFactory implements Factory<PlaybackNotifier> {
  private final AppModule appModule;

  private final Provider<Context> contextProvider;

  private final Provider<RadioController> radioControllerProvider;

  private final Provider<AlbumArtLoader2> albumArtLoader2Provider;

  public ProvideRadioServiceFactory(AppModule appModule,
                               Provider<Context> contextProvider,
                               Provider<RadioController> radioControllerProvider,
                               Provider<AlbumArtLoader2> albumArtLoader2Provider) {
    this.appModule = appModule;
    this.contextProvider = contextProvider;
    this.radioControllerProvider = radioControllerProvider;
    this.albumArtLoader2Provider = albumArtLoader2Provider;
  }

  @Override
  public PlaybackNotifier get() {
    // The providers are read in argument order (context, controller, then loader), so a failure in
    // an earlier one stops the later ones from being asked.
    return Preconditions.checkNotNull(appModule.providePlaybackNotifier(contextProvider.get(), radioControllerProvider.get(), albumArtLoader2Provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideRadioServiceFactory create(
      AppModule appModule,
      Provider<Context> contextProvider,
      Provider<RadioController> radioControllerProvider,
      Provider<AlbumArtLoader2> albumArtLoader2Provider) {
    return new ProvideRadioServiceFactory(appModule, contextProvider, radioControllerProvider, albumArtLoader2Provider);
  }
}
