package cz.teltevio.webservices.helios.data;

import cz.teltevio.webservices.network.ApiClient;

import unnamed.InstanceFactory;

public final class HeliosDataRepository_Factory implements InstanceFactory {
  private final InstanceFactory apiClientProvider;

  private HeliosDataRepository_Factory(InstanceFactory apiClientProvider) {
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public HeliosDataRepository get() {
    // Each call builds a new HeliosDataRepository and fetches the ApiClient from the provider
    // every time.
    return newInstance((ApiClient) apiClientProvider.get());
  }

  public static HeliosDataRepository_Factory create(InstanceFactory apiClientProvider) {
    return new HeliosDataRepository_Factory(apiClientProvider);
  }

  public static HeliosDataRepository newInstance(ApiClient apiClient) {
    return new HeliosDataRepository(apiClient);
  }
}
