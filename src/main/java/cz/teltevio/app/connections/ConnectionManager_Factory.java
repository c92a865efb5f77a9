/*
 * Builds ConnectionManager instances for Dagger from a SharedPreferences provider and a Gson
 * provider. The private constructor is reached only through create. get pulls both dependencies
 * and hands them to the static newInstance.
 */
package cz.teltevio.app.connections;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConnectionManager_Factory implements Factory<ConnectionManager> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Gson> gsonProvider;

  private ConnectionManager_Factory(Provider<SharedPreferences> prefsProvider,
      Provider<Gson> gsonProvider) {
    this.prefsProvider = prefsProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ConnectionManager get() {
    // Each call asks both providers again and constructs a new ConnectionManager; this factory
    // holds no instance of its own.
    return newInstance(prefsProvider.get(), gsonProvider.get());
  }

  public static ConnectionManager_Factory create(Provider<SharedPreferences> prefsProvider,
      Provider<Gson> gsonProvider) {
    return new ConnectionManager_Factory(prefsProvider, gsonProvider);
  }

  public static ConnectionManager newInstance(SharedPreferences prefs, Gson gson) {
    return new ConnectionManager(prefs, gson);
  }
}
