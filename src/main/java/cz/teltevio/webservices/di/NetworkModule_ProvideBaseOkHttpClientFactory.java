package cz.teltevio.webservices.di;

import cz.teltevio.webservices.auth.NtlmAuthenticator;

import unnamed.HttpClient;
import unnamed.InstanceFactory;
import unnamed.ProvisionChecks;

public final class NetworkModule_ProvideBaseOkHttpClientFactory implements InstanceFactory {
  private final InstanceFactory ntlmAuthenticatorProvider;

  private NetworkModule_ProvideBaseOkHttpClientFactory(InstanceFactory ntlmAuthenticatorProvider) {
    this.ntlmAuthenticatorProvider = ntlmAuthenticatorProvider;
  }

  @Override
  public HttpClient get() {
    // Each get() requests an authenticator and asks NetworkModule for a client around it, so this
    // factory reuses no client between calls.
    return provideBaseOkHttpClient((NtlmAuthenticator) ntlmAuthenticatorProvider.get());
  }

  public static NetworkModule_ProvideBaseOkHttpClientFactory create(
      InstanceFactory ntlmAuthenticatorProvider) {
    return new NetworkModule_ProvideBaseOkHttpClientFactory(ntlmAuthenticatorProvider);
  }

  public static HttpClient provideBaseOkHttpClient(NtlmAuthenticator ntlmAuthenticator) {
    HttpClient client = NetworkModule.INSTANCE.provideBaseOkHttpClient(ntlmAuthenticator);
    // A null client from the module is refused here, so callers never receive null.
    ProvisionChecks.checkNotNull(client);
    return client;
  }
}
