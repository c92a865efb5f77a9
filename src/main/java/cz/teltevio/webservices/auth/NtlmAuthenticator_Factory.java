/*
 * Builds NtlmAuthenticator objects for the dependency graph: get() takes a CredentialsRepository
 * from the stored provider and passes it to newInstance, which calls the constructor, so each
 * get() yields a new authenticator.
 */
package cz.teltevio.webservices.auth;

import cz.teltevio.webservices.credentials.CredentialsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NtlmAuthenticator_Factory implements Factory {
  private final Provider credentialsRepositoryProvider;

  private NtlmAuthenticator_Factory(Provider credentialsRepositoryProvider) {
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  @Override
  public NtlmAuthenticator get() {
    // The raw provider returns Object, so this cast throws ClassCastException if the binding
    // supplies another type.
    return newInstance((CredentialsRepository) credentialsRepositoryProvider.get());
  }

  public static NtlmAuthenticator_Factory create(Provider credentialsRepositoryProvider) {
    return new NtlmAuthenticator_Factory(credentialsRepositoryProvider);
  }

  public static NtlmAuthenticator newInstance(CredentialsRepository credentialsRepository) {
    return new NtlmAuthenticator(credentialsRepository);
  }
}
