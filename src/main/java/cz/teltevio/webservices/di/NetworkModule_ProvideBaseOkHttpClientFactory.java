/*
 * Produces the base OkHttpClient by resolving an NtlmAuthenticator from the stored provider and
 * handing it to NetworkModule.INSTANCE.provideBaseOkHttpClient. The client is not cached, so each
 * get() resolves the authenticator and asks the module again.
 */
package cz.teltevio.webservices.di;

import cz.teltevio.webservices.auth.NtlmAuthenticator;

import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideBaseOkHttpClientFactory implements Factory {
  private final Provider ntlmAuthenticatorProvider;

  private NetworkModule_ProvideBaseOkHttpClientFactory(Provider ntlmAuthenticatorProvider) {
    this.ntlmAuthenticatorProvider = ntlmAuthenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideBaseOkHttpClient((NtlmAuthenticator) ntlmAuthenticatorProvider.get());
  }

  public static NetworkModule_ProvideBaseOkHttpClientFactory create(
      Provider ntlmAuthenticatorProvider) {
    return new NetworkModule_ProvideBaseOkHttpClientFactory(ntlmAuthenticatorProvider);
  }

  public static OkHttpClient provideBaseOkHttpClient(NtlmAuthenticator ntlmAuthenticator) {
    OkHttpClient client = NetworkModule.INSTANCE.provideBaseOkHttpClient(ntlmAuthenticator);
    // Rejects a null client with a NullPointerException, so anything that injects this client can
    // rely on it being non-null.
    Preconditions.checkNotNullFromProvides(client);
    return client;
  }
}
