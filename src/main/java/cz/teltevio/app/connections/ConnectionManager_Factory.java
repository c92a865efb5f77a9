package cz.teltevio.app.connections;

import android.content.SharedPreferences;

import unnamed.pj1;
import unnamed.zr2;

/**
 * Each get() builds a new ConnectionManager from fresh provider values. Nothing is cached here, so
 * any sharing has to come from whatever supplies this factory.
 */
public final class ConnectionManager_Factory implements zr2<ConnectionManager> {
  private final zr2<SharedPreferences> prefsProvider;

  private final zr2<pj1> gsonProvider;

  private ConnectionManager_Factory(zr2<SharedPreferences> prefsProvider,
      zr2<pj1> gsonProvider) {
    this.prefsProvider = prefsProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ConnectionManager get() {
    return newInstance(prefsProvider.get(), gsonProvider.get());
  }

  public static ConnectionManager_Factory create(zr2<SharedPreferences> prefsProvider,
      zr2<pj1> gsonProvider) {
    return new ConnectionManager_Factory(prefsProvider, gsonProvider);
  }

  /**
   * Lets code that already holds both dependencies construct a manager without going through
   * providers.
   */
  public static ConnectionManager newInstance(SharedPreferences prefs, pj1 gson) {
    return new ConnectionManager(prefs, gson);
  }
}
