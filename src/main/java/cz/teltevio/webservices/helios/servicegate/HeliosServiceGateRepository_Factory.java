package cz.teltevio.webservices.helios.servicegate;

import cz.teltevio.webservices.network.ApiClient;

import unnamed.InstanceFactory;

public final class HeliosServiceGateRepository_Factory implements InstanceFactory {
  private final InstanceFactory apiClientProvider;

  private HeliosServiceGateRepository_Factory(InstanceFactory apiClientProvider) {
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public HeliosServiceGateRepository get() {
    // Each get() returns a new HeliosServiceGateRepository around whatever ApiClient the provider
    // yields at that moment.
    return newInstance((ApiClient) apiClientProvider.get());
  }

  public static HeliosServiceGateRepository_Factory create(InstanceFactory apiClientProvider) {
    return new HeliosServiceGateRepository_Factory(apiClientProvider);
  }

  public static HeliosServiceGateRepository newInstance(ApiClient apiClient) {
    return new HeliosServiceGateRepository(apiClient);
  }
}
