package cz.teltevio.webservices.network;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import unnamed.HttpClient;
import unnamed.InstanceFactory;
import unnamed.InstanceProvider;

/**
 * Builds a new ApiClient on every get(); this factory caches nothing.
 */
public final class ApiClient_Factory implements InstanceFactory {
  private final InstanceFactory baseOkHttpClientProvider;

  private final InstanceFactory timeoutSettingsProvider;

  private final InstanceFactory soapTimeoutSettingsProvider;

  private final InstanceFactory xmlMapperProvider;

  /**
   * All four parameters share one type, so a swapped argument here or in create() still compiles
   * and only fails at the casts in get().
   */
  private ApiClient_Factory(InstanceFactory baseOkHttpClientProvider,
      InstanceFactory timeoutSettingsProvider,
      InstanceFactory soapTimeoutSettingsProvider, InstanceFactory xmlMapperProvider) {
    this.baseOkHttpClientProvider = baseOkHttpClientProvider;
    this.timeoutSettingsProvider = timeoutSettingsProvider;
    this.soapTimeoutSettingsProvider = soapTimeoutSettingsProvider;
    this.xmlMapperProvider = xmlMapperProvider;
  }

  @Override
  public ApiClient get() {
    // The timeout settings are handed over as providers, not as resolved values
    return newInstance((HttpClient) baseOkHttpClientProvider.get(), timeoutSettingsProvider, soapTimeoutSettingsProvider, (XmlMapper) xmlMapperProvider.get());
  }

  public static ApiClient_Factory create(InstanceFactory baseOkHttpClientProvider,
      InstanceFactory timeoutSettingsProvider,
      InstanceFactory soapTimeoutSettingsProvider,
      InstanceFactory xmlMapperProvider) {
    return new ApiClient_Factory(baseOkHttpClientProvider, timeoutSettingsProvider, soapTimeoutSettingsProvider, xmlMapperProvider);
  }

  /**
   * Client and mapper arrive already resolved; the caller must pass the timeout providers
   * themselves.
   */
  public static ApiClient newInstance(HttpClient baseOkHttpClient,
      InstanceProvider timeoutSettings, InstanceProvider soapTimeoutSettings, XmlMapper xmlMapper) {
    return new ApiClient(baseOkHttpClient, timeoutSettings, soapTimeoutSettings, xmlMapper);
  }
}
