package cz.teltevio.webservices.di;

import android.content.SharedPreferences;

import unnamed.InstanceFactory;
import unnamed.ProvisionChecks;

public final class ConfigModule_ProvideSoapTimeoutSettingsFactory implements InstanceFactory {
  private final InstanceFactory prefsProvider;

  private ConfigModule_ProvideSoapTimeoutSettingsFactory(InstanceFactory prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SoapTimeoutSettings get() {
    // Preferences are resolved on every get(), so each call produces settings from whatever the
    // provider currently returns.
    return provideSoapTimeoutSettings((SharedPreferences) prefsProvider.get());
  }

  public static ConfigModule_ProvideSoapTimeoutSettingsFactory create(InstanceFactory prefsProvider) {
    return new ConfigModule_ProvideSoapTimeoutSettingsFactory(prefsProvider);
  }

  public static SoapTimeoutSettings provideSoapTimeoutSettings(SharedPreferences prefs) {
    SoapTimeoutSettings settings = ConfigModule.INSTANCE.provideSoapTimeoutSettings(prefs);
    // A null from ConfigModule is rejected here and never reaches callers.
    ProvisionChecks.checkNotNull(settings);
    return settings;
  }
}
