/*
 * Supplies SharedPreferences for dependency injection by passing a Context from the held provider
 * to AppModule.INSTANCE.provideSharedPreferences; a null result makes checkNotNullFromProvides
 * throw NullPointerException.
 */
package cz.teltevio.app.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
    private final Provider<Context> contextProvider;

    private AppModule_ProvideSharedPreferencesFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Each call makes a new factory around the given provider; nothing is cached here.
     */
    public static AppModule_ProvideSharedPreferencesFactory create(Provider<Context> contextProvider) {
        return new AppModule_ProvideSharedPreferencesFactory(contextProvider);
    }

    public static SharedPreferences provideSharedPreferences(Context context) {
        SharedPreferences preferences = AppModule.INSTANCE.provideSharedPreferences(context);
        Preconditions.checkNotNullFromProvides(preferences);
        return preferences;
    }

    @Override
    public SharedPreferences get() {
        // The Context is requested from the provider on every get, before AppModule is asked.
        return provideSharedPreferences((Context) contextProvider.get());
    }
}
