package cz.teltevio.app.di;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.InstanceProvider;
import unnamed.NullChecks;

/**
 * Unlike the Gson factory, each create() returns a new factory, because each one carries its own
 * context provider.
 */
public final class AppModule_ProvideSharedPreferencesFactory implements InstanceProvider {
    private final InstanceProvider contextProvider;

    private AppModule_ProvideSharedPreferencesFactory(InstanceProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideSharedPreferencesFactory create(InstanceProvider contextProvider) {
        return new AppModule_ProvideSharedPreferencesFactory(contextProvider);
    }

    public static SharedPreferences provideSharedPreferences(Context context) {
        SharedPreferences preferences = AppModule.INSTANCE.provideSharedPreferences(context);
        NullChecks.checkNotNull(preferences);
        return preferences;
    }

    @Override
    public SharedPreferences get() {
        // The context is fetched on every get(), not at creation. A provider that yields a
        // non-Context fails here with ClassCastException.
        return provideSharedPreferences((Context) contextProvider.get());
    }
}
