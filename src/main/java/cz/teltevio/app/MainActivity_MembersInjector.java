/*
 * Fills the five dependency fields of a MainActivity: a ConnectionManager, the data and login
 * repositories, a CredentialsRepository and a Gson instance. create() stores one provider per
 * field. injectMembers asks each provider for a value at call time and passes it to a static
 * setter for that field. The setters write package-visible fields directly, so each field must
 * stay reachable from cz.teltevio.app. Each setter can also be called on its own with a ready-made
 * value. Whether get() hands back a shared or a fresh object is decided by the binding behind each
 * provider, not here.
 */
package cz.teltevio.app;

import cz.teltevio.app.connections.ConnectionManager;
import cz.teltevio.webservices.credentials.CredentialsRepository;
import cz.teltevio.webservices.helios.data.HeliosDataRepository;
import cz.teltevio.webservices.helios.servicegate.HeliosLoginRepository;

import com.google.gson.Gson;
import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Providers are stored instead of values, so nothing is fetched until injectMembers runs.
   */
  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<HeliosDataRepository> heliosRepositoryProvider;

  private final Provider<HeliosLoginRepository> heliosLoginRepositoryProvider;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  private final Provider<Gson> gsonProvider;

  private MainActivity_MembersInjector(Provider<ConnectionManager> connectionManagerProvider,
      Provider<HeliosDataRepository> heliosRepositoryProvider,
      Provider<HeliosLoginRepository> heliosLoginRepositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider,
      Provider<Gson> gsonProvider) {
    this.connectionManagerProvider = connectionManagerProvider;
    this.heliosRepositoryProvider = heliosRepositoryProvider;
    this.heliosLoginRepositoryProvider = heliosLoginRepositoryProvider;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Takes the providers in the same order as the constructor and passes them straight through.
   */
  public static MembersInjector<MainActivity> create(
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<HeliosDataRepository> heliosRepositoryProvider,
      Provider<HeliosLoginRepository> heliosLoginRepositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider,
      Provider<Gson> gsonProvider) {
    return new MainActivity_MembersInjector(connectionManagerProvider, heliosRepositoryProvider, heliosLoginRepositoryProvider, credentialsRepositoryProvider, gsonProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are set in this order. If a provider's get() throws, the fields set before it keep
    // their new values and the later ones stay as they were.
    injectConnectionManager(instance, connectionManagerProvider.get());
    injectHeliosRepository(instance, heliosRepositoryProvider.get());
    injectHeliosLoginRepository(instance, heliosLoginRepositoryProvider.get());
    injectCredentialsRepository(instance, credentialsRepositoryProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectConnectionManager(MainActivity instance,
      ConnectionManager connectionManager) {
    // A direct field write, with no null check: a null from the provider is stored as is.
    instance.connectionManager = connectionManager;
  }

  public static void injectHeliosRepository(MainActivity instance,
      HeliosDataRepository heliosRepository) {
    instance.heliosRepository = heliosRepository;
  }

  public static void injectHeliosLoginRepository(MainActivity instance,
      HeliosLoginRepository heliosLoginRepository) {
    instance.heliosLoginRepository = heliosLoginRepository;
  }

  public static void injectCredentialsRepository(MainActivity instance,
      CredentialsRepository credentialsRepository) {
    instance.credentialsRepository = credentialsRepository;
  }

  /**
   * Sets the Gson instance MainActivity uses, which comes from gsonProvider when called through
   * injectMembers.
   */
  public static void injectGson(MainActivity instance, Gson gson) {
    instance.gson = gson;
  }
}
