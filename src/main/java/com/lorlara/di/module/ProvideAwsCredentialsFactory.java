/*
 * Adapts NetworkModule.provideAwsCredentials to a Factory, resolving the Context from its provider
 * on every get() and rejecting a null result with NullPointerException.
 */
package com.lorlara.di.module;

import android.content.Context;

import com.lorlara.network.AmazonRequestSigner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideAwsCredentialsFactory implements Factory<AmazonRequestSigner> {
  private final NetworkModule networkModule;

  private final Provider<Context> contextProvider;

  public ProvideAwsCredentialsFactory(NetworkModule networkModule,
                               Provider<Context> contextProvider) {
    this.networkModule = networkModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public AmazonRequestSigner get() {
    // Creates a new signer, rereading the string resources, on each call unless the caller
    // memoizes it.
    return Preconditions.checkNotNull(networkModule.provideAwsCredentials(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideAwsCredentialsFactory create(NetworkModule networkModule,
      Provider<Context> contextProvider) {
    return new ProvideAwsCredentialsFactory(networkModule, contextProvider);
  }
}
