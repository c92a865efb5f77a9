/*
 * Resolves TimeoutSettings through ConfigModule.INSTANCE, reading SharedPreferences from its
 * provider each time get() runs; no value is kept between calls.
 */
package cz.teltevio.webservices.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class ConfigModule_ProvideTimeoutSettingsFactory implements Factory {
  private final Provider prefsProvider;

  private ConfigModule_ProvideTimeoutSettingsFactory(Provider prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public TimeoutSettings get() {
    // The cast assumes the preferences binding yields SharedPreferences; any other type throws
    // ClassCastException.
    return provideTimeoutSettings((SharedPreferences) prefsProvider.get());
  }

  public static ConfigModule_ProvideTimeoutSettingsFactory create(Provider prefsProvider) {
    return new ConfigModule_ProvideTimeoutSettingsFactory(prefsProvider);
  }

  public static TimeoutSettings provideTimeoutSettings(SharedPreferences prefs) {
    TimeoutSettings settings = ConfigModule.INSTANCE.provideTimeoutSettings(prefs);
    // A null from the module is rejected with a NullPointerException rather than passed on.
    Preconditions.checkNotNullFromProvides(settings);
    return settings;
  }
}
