/*
 * Wraps NetworkModule.provideAlbumArtLoaderFactory as a Factory: get() resolves the album-art
 * provider and passes it to the module, which builds a loader factory with its own logging HTTP
 * client.
 */
package com.lorlara.di.module;

import com.lorlara.network.AlbumArtModelLoader;
import com.lorlara.network.artwork.AlbumArtProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideItunesServiceFactory implements Factory<AlbumArtModelLoader.AlbumArtLoaderFactory> {
  private final NetworkModule networkModule;

  private final Provider<AlbumArtProvider> albumArtProvider;

  public ProvideItunesServiceFactory(NetworkModule networkModule,
                               Provider<AlbumArtProvider> albumArtProvider) {
    this.networkModule = networkModule;
    this.albumArtProvider = albumArtProvider;
  }

  @Override
  public AlbumArtModelLoader.AlbumArtLoaderFactory get() {
    // The provider is asked on every get(), so an unmemoized provider would give each loader
    // factory a different album-art source.
    return Preconditions.checkNotNull(networkModule.provideAlbumArtLoaderFactory(albumArtProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideItunesServiceFactory create(NetworkModule networkModule,
      Provider<AlbumArtProvider> albumArtProvider) {
    return new ProvideItunesServiceFactory(networkModule, albumArtProvider);
  }

}
