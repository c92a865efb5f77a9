package cz.teltevio.app.di;

import unnamed.InstanceProvider;
import unnamed.JsonMapper;
import unnamed.NullChecks;

public final class AppModule_ProvideGsonFactory implements InstanceProvider {

    /**
     * Instance holder for Singleton pattern
     */
    public static final class InstanceHolder {
        /**
         * Holder class initialization makes this single instance lazy and thread-safe without
         * explicit locking.
         */
        static final AppModule_ProvideGsonFactory INSTANCE = new AppModule_ProvideGsonFactory();

        private InstanceHolder() {
        }
    }

    public static AppModule_ProvideGsonFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static JsonMapper provideGson() {
        JsonMapper mapper = AppModule.INSTANCE.provideGson();
        NullChecks.checkNotNull(mapper);
        return mapper;
    }

    @Override
    public JsonMapper get() {
        // Nothing is cached here; each get() calls AppModule.INSTANCE.provideGson() again.
        return provideGson();
    }
}
