package cz.teltevio.webservices.auth;

import cz.teltevio.webservices.credentials.CredentialsRepository;

import unnamed.InstanceFactory;

/**
 * Each get() builds a new NtlmAuthenticator and pulls the repository from the provider again, so
 * no authenticator is reused.
 */
public final class NtlmAuthenticator_Factory implements InstanceFactory {
  private final InstanceFactory credentialsRepositoryProvider;

  private NtlmAuthenticator_Factory(InstanceFactory credentialsRepositoryProvider) {
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  @Override
  public NtlmAuthenticator get() {
    // Throws ClassCastException if the provider yields anything other than a
    // CredentialsRepository.
    return newInstance((CredentialsRepository) credentialsRepositoryProvider.get());
  }

  public static NtlmAuthenticator_Factory create(InstanceFactory credentialsRepositoryProvider) {
    return new NtlmAuthenticator_Factory(credentialsRepositoryProvider);
  }

  public static NtlmAuthenticator newInstance(CredentialsRepository credentialsRepository) {
    return new NtlmAuthenticator(credentialsRepository);
  }
}
