/*
 * Creates HeliosServiceGateRepository objects: get() fetches an ApiClient from the provider, and
 * newInstance calls the constructor, giving a distinct repository per call.
 */
package cz.teltevio.webservices.helios.servicegate;

import cz.teltevio.webservices.network.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HeliosServiceGateRepository_Factory implements Factory {
  private final Provider apiClientProvider;

  private HeliosServiceGateRepository_Factory(Provider apiClientProvider) {
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public HeliosServiceGateRepository get() {
    return newInstance((ApiClient) apiClientProvider.get());
  }

  /**
   * The only way to build this factory, since its constructor is private; the provider is stored
   * as given and is not resolved until get().
   */
  public static HeliosServiceGateRepository_Factory create(Provider apiClientProvider) {
    return new HeliosServiceGateRepository_Factory(apiClientProvider);
  }

  public static HeliosServiceGateRepository newInstance(ApiClient apiClient) {
    return new HeliosServiceGateRepository(apiClient);
  }
}
