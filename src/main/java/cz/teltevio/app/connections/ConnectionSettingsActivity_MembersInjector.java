/*
 * Sets the connectionManager and gson fields of a ConnectionSettingsActivity from Dagger
 * providers. create wraps the two providers, injectMembers reads each provider once per call, and
 * the static inject methods do the plain field writes.
 */
package cz.teltevio.app.connections;

import com.google.gson.Gson;
import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ConnectionSettingsActivity_MembersInjector implements MembersInjector<ConnectionSettingsActivity> {
  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<Gson> gsonProvider;

  private ConnectionSettingsActivity_MembersInjector(
      Provider<ConnectionManager> connectionManagerProvider, Provider<Gson> gsonProvider) {
    this.connectionManagerProvider = connectionManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ConnectionSettingsActivity> create(
      Provider<ConnectionManager> connectionManagerProvider, Provider<Gson> gsonProvider) {
    return new ConnectionSettingsActivity_MembersInjector(connectionManagerProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ConnectionSettingsActivity instance) {
    // The connectionManager field is set before gson. Both providers are queried on every
    // injectMembers call, so a second injection may assign different objects.
    injectConnectionManager(instance, connectionManagerProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  /**
   * Writes the field directly, so the field must stay visible to this package; it can also be
   * called without any provider.
   */
  public static void injectConnectionManager(ConnectionSettingsActivity instance,
      ConnectionManager connectionManager) {
    instance.connectionManager = connectionManager;
  }

  public static void injectGson(ConnectionSettingsActivity instance, Gson gson) {
    instance.gson = gson;
  }
}
