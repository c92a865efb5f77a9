package cz.teltevio.webservices.di;

import android.content.SharedPreferences;

import unnamed.InstanceFactory;
import unnamed.ProvisionChecks;

public final class ConfigModule_ProvideTimeoutSettingsFactory implements InstanceFactory {
  private final InstanceFactory prefsProvider;

  private ConfigModule_ProvideTimeoutSettingsFactory(InstanceFactory prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public TimeoutSettings get() {
    // Preferences are fetched on each get(), so settings are not cached by this factory.
    return provideTimeoutSettings((SharedPreferences) prefsProvider.get());
  }

  public static ConfigModule_ProvideTimeoutSettingsFactory create(InstanceFactory prefsProvider) {
    return new ConfigModule_ProvideTimeoutSettingsFactory(prefsProvider);
  }

  public static TimeoutSettings provideTimeoutSettings(SharedPreferences prefs) {
    TimeoutSettings settings = ConfigModule.INSTANCE.provideTimeoutSettings(prefs);
    // A null from ConfigModule is refused here rather than handed on.
    ProvisionChecks.checkNotNull(settings);
    return settings;
  }
}
