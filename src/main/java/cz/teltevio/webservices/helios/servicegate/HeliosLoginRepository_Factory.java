/*
 * Each get() resolves an ApiClient from its provider and builds a new HeliosLoginRepository around
 * it through newInstance.
 */
package cz.teltevio.webservices.helios.servicegate;

import cz.teltevio.webservices.network.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HeliosLoginRepository_Factory implements Factory {
  private final Provider apiClientProvider;

  private HeliosLoginRepository_Factory(Provider apiClientProvider) {
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public HeliosLoginRepository get() {
    // The cast throws ClassCastException if the bound provider returns something other than an
    // ApiClient.
    return newInstance((ApiClient) apiClientProvider.get());
  }

  public static HeliosLoginRepository_Factory create(Provider apiClientProvider) {
    return new HeliosLoginRepository_Factory(apiClientProvider);
  }

  public static HeliosLoginRepository newInstance(ApiClient apiClient) {
    return new HeliosLoginRepository(apiClient);
  }
}
