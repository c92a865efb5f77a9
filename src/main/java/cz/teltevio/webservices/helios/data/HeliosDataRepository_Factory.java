/*
 * Constructs a new HeliosDataRepository on each get(), passing in the ApiClient resolved from the
 * stored provider at that moment.
 */
package cz.teltevio.webservices.helios.data;

import cz.teltevio.webservices.network.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HeliosDataRepository_Factory implements Factory {
  private final Provider apiClientProvider;

  private HeliosDataRepository_Factory(Provider apiClientProvider) {
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public HeliosDataRepository get() {
    return newInstance((ApiClient) apiClientProvider.get());
  }

  public static HeliosDataRepository_Factory create(Provider apiClientProvider) {
    return new HeliosDataRepository_Factory(apiClientProvider);
  }

  /**
   * Static entry point for callers that already hold an ApiClient and want to bypass the provider.
   */
  public static HeliosDataRepository newInstance(ApiClient apiClient) {
    return new HeliosDataRepository(apiClient);
  }
}
