package cz.teltevio.app.connections;

import unnamed.pj1;
import unnamed.q62;
import unnamed.zr2;

/**
 * The activity's fields are assigned directly from this class in the same package, so
 * connectionManager and gson cannot be private there.
 */
public final class ConnectionSettingsActivity_MembersInjector implements q62<ConnectionSettingsActivity> {
  private final zr2<ConnectionManager> connectionManagerProvider;

  private final zr2<pj1> gsonProvider;

  private ConnectionSettingsActivity_MembersInjector(
      zr2<ConnectionManager> connectionManagerProvider, zr2<pj1> gsonProvider) {
    this.connectionManagerProvider = connectionManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  public static q62<ConnectionSettingsActivity> create(
      zr2<ConnectionManager> connectionManagerProvider, zr2<pj1> gsonProvider) {
    return new ConnectionSettingsActivity_MembersInjector(connectionManagerProvider, gsonProvider);
  }

  /**
   * Every call asks both providers again and overwrites the fields, so injecting twice replaces
   * the first values.
   */
  @Override
  public void injectMembers(ConnectionSettingsActivity instance) {
    injectConnectionManager(instance, connectionManagerProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectConnectionManager(ConnectionSettingsActivity instance,
      ConnectionManager connectionManager) {
    instance.connectionManager = connectionManager;
  }

  public static void injectGson(ConnectionSettingsActivity instance, pj1 gson) {
    instance.gson = gson;
  }
}
