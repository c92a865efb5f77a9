/*
 * Builds DynamicFormService instances for dependency injection from three providers for the
 * service gate, login and data repositories. get pulls one value from each provider and passes
 * them to newInstance, which calls the constructor directly, so each get creates a new service.
 */
package cz.teltevio.app.form;

import cz.teltevio.webservices.helios.data.HeliosDataRepository;
import cz.teltevio.webservices.helios.servicegate.HeliosLoginRepository;
import cz.teltevio.webservices.helios.servicegate.HeliosServiceGateRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DynamicFormService_Factory implements Factory {
    private final Provider heliosDataRepositoryProvider;
    private final Provider heliosLoginRepositoryProvider;
    private final Provider serviceGateRepositoryProvider;

    /**
     * Parameter order is service gate, login, data, matching create and newInstance; with raw
     * Provider types a swapped argument still compiles.
     */
    private DynamicFormService_Factory(Provider serviceGateRepositoryProvider,
                                       Provider heliosLoginRepositoryProvider, Provider heliosDataRepositoryProvider) {
        this.serviceGateRepositoryProvider = serviceGateRepositoryProvider;
        this.heliosLoginRepositoryProvider = heliosLoginRepositoryProvider;
        this.heliosDataRepositoryProvider = heliosDataRepositoryProvider;
    }

    public static DynamicFormService_Factory create(Provider serviceGateRepositoryProvider,
                                                    Provider heliosLoginRepositoryProvider, Provider heliosDataRepositoryProvider) {
        return new DynamicFormService_Factory(serviceGateRepositoryProvider,
                heliosLoginRepositoryProvider, heliosDataRepositoryProvider);
    }

    public static DynamicFormService newInstance(HeliosServiceGateRepository repo, HeliosLoginRepository login, HeliosDataRepository data) {
        return new DynamicFormService(repo, login, data);
    }

    @Override
    public DynamicFormService get() {
        // Because the providers are untyped, these casts are the only type check: a provider
        // yielding another type throws ClassCastException here.
        return newInstance((HeliosServiceGateRepository) serviceGateRepositoryProvider.get(),
                (HeliosLoginRepository) heliosLoginRepositoryProvider.get(),
                (HeliosDataRepository) heliosDataRepositoryProvider.get());
    }
}
