/*
 * Hands out a CredentialsRepository taken from TestCredentialsModule.INSTANCE instead of the
 * repository's own constructor, so a graph wired to this factory gets whatever that module builds.
 * get() calls the module anew every time.
 */
package cz.teltevio.webservices.di;

import cz.teltevio.webservices.credentials.CredentialsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TestCredentialsModule_ProvideCredentialsRepositoryFactory implements Factory {
  @Override
  public CredentialsRepository get() {
    return provideCredentialsRepository();
  }

  public static TestCredentialsModule_ProvideCredentialsRepositoryFactory create() {
    // The factory has no fields, so one shared instance is returned.
    return InstanceHolder.INSTANCE;
  }

  public static CredentialsRepository provideCredentialsRepository() {
    CredentialsRepository repository = TestCredentialsModule.INSTANCE.provideCredentialsRepository();
    // Fails with a NullPointerException if the module yields null.
    Preconditions.checkNotNullFromProvides(repository);
    return repository;
  }

  public static final class InstanceHolder {
    static final TestCredentialsModule_ProvideCredentialsRepositoryFactory INSTANCE = new TestCredentialsModule_ProvideCredentialsRepositoryFactory();

    private InstanceHolder() {}
  }
}
