package cz.teltevio.webservices.helios.servicegate;

import cz.teltevio.webservices.network.ApiClient;

import unnamed.InstanceFactory;

public final class HeliosLoginRepository_Factory implements InstanceFactory {
  private final InstanceFactory apiClientProvider;

  private HeliosLoginRepository_Factory(InstanceFactory apiClientProvider) {
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public HeliosLoginRepository get() {
    // Every get() creates a separate HeliosLoginRepository and obtains the ApiClient anew from the
    // provider.
    return newInstance((ApiClient) apiClientProvider.get());
  }

  public static HeliosLoginRepository_Factory create(InstanceFactory apiClientProvider) {
    return new HeliosLoginRepository_Factory(apiClientProvider);
  }

  public static HeliosLoginRepository newInstance(ApiClient apiClient) {
    return new HeliosLoginRepository(apiClient);
  }
}
