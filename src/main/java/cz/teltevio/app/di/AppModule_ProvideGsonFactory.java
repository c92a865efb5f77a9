/*
 * Supplies the Gson from AppModule.INSTANCE for dependency injection; create hands out one shared
 * factory held in a holder class, and each get calls provideGson, which throws on a null result.
 */
package cz.teltevio.app.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideGsonFactory implements Factory<Gson> {

    /**
     * Instance holder for Singleton pattern
     */
    public static final class InstanceHolder {
        /**
         * Built when InstanceHolder is first loaded, which happens on the first create call.
         */
        static final AppModule_ProvideGsonFactory INSTANCE = new AppModule_ProvideGsonFactory();

        private InstanceHolder() {
        }
    }

    public static AppModule_ProvideGsonFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static Gson provideGson() {
        Gson mapper = AppModule.INSTANCE.provideGson();
        Preconditions.checkNotNullFromProvides(mapper);
        return mapper;
    }

    @Override
    public Gson get() {
        return provideGson();
    }
}
