/*
 * Obtains SoapTimeoutSettings from ConfigModule.INSTANCE, passing the SharedPreferences resolved
 * from the stored provider on each get(). Nothing is cached here, so every call reaches the module
 * again, and whether it returns a shared or a new object is up to ConfigModule.
 */
package cz.teltevio.webservices.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class ConfigModule_ProvideSoapTimeoutSettingsFactory implements Factory {
  private final Provider prefsProvider;

  private ConfigModule_ProvideSoapTimeoutSettingsFactory(Provider prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SoapTimeoutSettings get() {
    return provideSoapTimeoutSettings((SharedPreferences) prefsProvider.get());
  }

  public static ConfigModule_ProvideSoapTimeoutSettingsFactory create(Provider prefsProvider) {
    return new ConfigModule_ProvideSoapTimeoutSettingsFactory(prefsProvider);
  }

  public static SoapTimeoutSettings provideSoapTimeoutSettings(SharedPreferences prefs) {
    SoapTimeoutSettings settings = ConfigModule.INSTANCE.provideSoapTimeoutSettings(prefs);
    // Throws NullPointerException when the module returns null, so callers never receive a null
    // settings object.
    Preconditions.checkNotNullFromProvides(settings);
    return settings;
  }
}
