/*
 * Sets three fields of an EditConnectionActivity: the connection manager, the Helios data
 * repository and the credentials repository. create captures one provider for each. injectMembers
 * pulls a value from every provider and passes it to the matching static setter, and those setters
 * write straight into the activity's fields.
 */
package cz.teltevio.app.connections;

import cz.teltevio.webservices.credentials.CredentialsRepository;
import cz.teltevio.webservices.helios.data.HeliosDataRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class EditConnectionActivity_MembersInjector implements MembersInjector<EditConnectionActivity> {
  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<HeliosDataRepository> heliosRepositoryProvider;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  /**
   * Private, so instances come only from create, which receives the providers from the Dagger
   * component.
   */
  private EditConnectionActivity_MembersInjector(
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<HeliosDataRepository> heliosRepositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.connectionManagerProvider = connectionManagerProvider;
    this.heliosRepositoryProvider = heliosRepositoryProvider;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  public static MembersInjector<EditConnectionActivity> create(
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<HeliosDataRepository> heliosRepositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new EditConnectionActivity_MembersInjector(connectionManagerProvider, heliosRepositoryProvider, credentialsRepositoryProvider);
  }

  @Override
  public void injectMembers(EditConnectionActivity instance) {
    // The fields are assigned in this order. If a provider throws, the fields after it are left
    // unset.
    injectConnectionManager(instance, connectionManagerProvider.get());
    injectHeliosRepository(instance, heliosRepositoryProvider.get());
    injectCredentialsRepository(instance, credentialsRepositoryProvider.get());
  }

  /**
   * These three setters write package-visible fields, so making a field private or renaming it in
   * EditConnectionActivity breaks this class.
   */
  public static void injectConnectionManager(EditConnectionActivity instance,
      ConnectionManager connectionManager) {
    instance.connectionManager = connectionManager;
  }

  public static void injectHeliosRepository(EditConnectionActivity instance,
      HeliosDataRepository heliosRepository) {
    instance.heliosRepository = heliosRepository;
  }

  public static void injectCredentialsRepository(EditConnectionActivity instance,
      CredentialsRepository credentialsRepository) {
    instance.credentialsRepository = credentialsRepository;
  }
}
