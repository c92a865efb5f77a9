/*
 * Assembles an ApiClient from four dependencies held as providers. get() resolves the OkHttpClient
 * and XmlMapper at once, but forwards both timeout-settings providers untouched, so the settings
 * are not fixed at the moment ApiClient is built.
 */
package cz.teltevio.webservices.network;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ApiClient_Factory implements Factory {
  private final Provider baseOkHttpClientProvider;

  private final Provider timeoutSettingsProvider;

  private final Provider soapTimeoutSettingsProvider;

  private final Provider xmlMapperProvider;

  /**
   * The two timeout providers are positional and share the same raw type, so swapping them still
   * compiles but hands ApiClient the wrong settings.
   */
  private ApiClient_Factory(Provider baseOkHttpClientProvider,
      Provider timeoutSettingsProvider,
      Provider soapTimeoutSettingsProvider, Provider xmlMapperProvider) {
    this.baseOkHttpClientProvider = baseOkHttpClientProvider;
    this.timeoutSettingsProvider = timeoutSettingsProvider;
    this.soapTimeoutSettingsProvider = soapTimeoutSettingsProvider;
    this.xmlMapperProvider = xmlMapperProvider;
  }

  @Override
  public ApiClient get() {
    // The timeout settings are handed over as providers, not as resolved values
    return newInstance((OkHttpClient) baseOkHttpClientProvider.get(), timeoutSettingsProvider, soapTimeoutSettingsProvider, (XmlMapper) xmlMapperProvider.get());
  }

  public static ApiClient_Factory create(Provider baseOkHttpClientProvider,
      Provider timeoutSettingsProvider,
      Provider soapTimeoutSettingsProvider,
      Provider xmlMapperProvider) {
    return new ApiClient_Factory(baseOkHttpClientProvider, timeoutSettingsProvider, soapTimeoutSettingsProvider, xmlMapperProvider);
  }

  /**
   * Callers outside the graph must pass providers for both timeout settings rather than ready
   * values; the client and the mapper are passed in directly.
   */
  public static ApiClient newInstance(OkHttpClient baseOkHttpClient,
      javax.inject.Provider timeoutSettings, javax.inject.Provider soapTimeoutSettings, XmlMapper xmlMapper) {
    return new ApiClient(baseOkHttpClient, timeoutSettings, soapTimeoutSettings, xmlMapper);
  }
}
