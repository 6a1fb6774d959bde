/*
 * Adapts NetworkModule.provideAmazonApi to a Factory: get() draws the HTTP client and request
 * signer from their providers and returns the module's result, throwing NullPointerException with
 * a fixed message if the module returns null.
 */
package com.lorlara.di.module;

import com.lorlara.network.AmazonRequestSigner;
import com.lorlara.network.artwork.AmazonApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class ProvideAmazonServiceFactory implements Factory<AmazonApi> {
  private final NetworkModule networkModule;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<AmazonRequestSigner> awsCredentialsProvider;

  public ProvideAmazonServiceFactory(NetworkModule networkModule,
                               Provider<OkHttpClient> okHttpClientProvider,
                               Provider<AmazonRequestSigner> awsCredentialsProvider) {
    this.networkModule = networkModule;
    this.okHttpClientProvider = okHttpClientProvider;
    this.awsCredentialsProvider = awsCredentialsProvider;
  }

  @Override
  public AmazonApi get() {
    // Each call builds a new Retrofit and API object; the component wraps this factory in
    // DoubleCheck so that this happens once.
    return Preconditions.checkNotNull(networkModule.provideAmazonApi(okHttpClientProvider.get(), awsCredentialsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideAmazonServiceFactory create(
      NetworkModule networkModule,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AmazonRequestSigner> awsCredentialsProvider) {
    return new ProvideAmazonServiceFactory(networkModule, okHttpClientProvider, awsCredentialsProvider);
  }
}
