/*
 * Builds the app's object graph as a tree of Hilt component implementations. SingletonCImpl is the
 * root, with activity-retained, activity, fragment, view, view-model and service components
 * beneath it. Each child component comes from a builder that its parent hands out, and it keeps
 * references to its ancestors so it can reach their providers. App-wide objects live in
 * SingletonCImpl as lazily built providers, most of them cached by DoubleCheck, and a
 * SwitchingProvider picks how to build each one by an integer id. Activities get their fields
 * filled by ActivityCImpl's inject methods, which read those singleton providers.
 */
package cz.teltevio.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import cz.teltevio.app.connections.ConnectionManager;
import cz.teltevio.app.connections.ConnectionSettingsActivity;
import cz.teltevio.app.connections.ConnectionSettingsActivity_MembersInjector;
import cz.teltevio.app.connections.EditConnectionActivity;
import cz.teltevio.app.connections.EditConnectionActivity_MembersInjector;
import cz.teltevio.app.di.AppModule_ProvideGsonFactory;
import cz.teltevio.app.di.AppModule_ProvideSharedPreferencesFactory;
import cz.teltevio.app.form.DynamicFormService;
import cz.teltevio.webservices.auth.NtlmAuthenticator;
import cz.teltevio.webservices.credentials.CredentialsRepository;
import cz.teltevio.webservices.di.ConfigModule_ProvideSoapTimeoutSettingsFactory;
import cz.teltevio.webservices.di.ConfigModule_ProvideTimeoutSettingsFactory;
import cz.teltevio.webservices.di.NetworkModule_ProvideBaseOkHttpClientFactory;
import cz.teltevio.webservices.di.NetworkModule_ProvideXmlMapperFactory;
import cz.teltevio.webservices.di.TestCredentialsModule_ProvideCredentialsRepositoryFactory;
import cz.teltevio.webservices.helios.data.HeliosDataRepository;
import cz.teltevio.webservices.helios.servicegate.HeliosLoginRepository;
import cz.teltevio.webservices.helios.servicegate.HeliosServiceGateRepository;
import cz.teltevio.webservices.network.ApiClient;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.gson.Gson;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import okhttp3.OkHttpClient;


/**
 * Private constructor: the class is only a namespace for the nested component and builder types
 * and for the static builder() entry point.
 */
public final class DaggerTeltevioApplication_HiltComponents_SingletonC {
    private DaggerTeltevioApplication_HiltComponents_SingletonC() { }

    /**
     * Entry point for the root component. The caller must supply an ApplicationContextModule
     * before calling build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the single module the root needs. Every build() call returns a new SingletonCImpl,
     * so building twice yields two independent graphs, each with its own cached instances.
     */
    public static final class Builder {
        /**
         * The only required input. It stays null until applicationContextModule(...) is called,
         * and build() checks it.
         */
        private ApplicationContextModule applicationContextModule;

        private Builder() { }

        /**
         * A null argument fails here at once with NullPointerException. Otherwise the problem
         * would only surface when a provider first asks for the Context. A second call replaces
         * the stored module.
         */
        public Builder applicationContextModule(
                ApplicationContextModule applicationContextModule) {
            this.applicationContextModule = Objects.requireNonNull(applicationContextModule);
            return this;
        }

        public TeltevioApplication_HiltComponents.SingletonC build() {
            // Throws IllegalStateException if the module was never set, so no SingletonCImpl
            // exists without the source of the Context that SharedPreferences (id 6) needs.
            Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
            return new SingletonCImpl(applicationContextModule);
        }
    }

    /**
     * Builder for a component tied to a View that lives inside a fragment.
     * FragmentCImpl.viewWithFragmentComponentBuilder() supplies it with the four ancestor
     * components already bound, so the caller only adds the View.
     */
    public static final class ViewWithFragmentCBuilder
            implements TeltevioApplication_HiltComponents.ViewWithFragmentC.Builder {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private final FragmentCImpl fragmentCImpl;

        /**
         * The one caller-supplied input. It is null until view(...) is called, and build() refuses
         * to continue while it is null.
         */
        private View view;

        private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
                FragmentCImpl fragmentCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;
        }

        @Override
        public ViewWithFragmentCBuilder view(View view) {
            this.view = Objects.requireNonNull(view);
            return this;
        }

        @Override
        public TeltevioApplication_HiltComponents.ViewWithFragmentC build() {
            // The two null checks fail differently: view(null) throws NullPointerException, while
            // build() with no earlier view(...) call throws IllegalStateException.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
        }
    }

    /**
     * Builder for a View attached directly to an activity. Unlike ViewWithFragmentCBuilder it
     * carries no fragment component, and ActivityCImpl.viewComponentBuilder() supplies its three
     * ancestors.
     */
    public static final class ViewCBuilder implements TeltevioApplication_HiltComponents.ViewC.Builder {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private View view;

        private ViewCBuilder(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }

        @Override
        public ViewCBuilder view(View view) {
            this.view = Objects.requireNonNull(view);
            return this;
        }

        @Override
        public TeltevioApplication_HiltComponents.ViewC build() {
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
        }
    }

    /**
     * Builder handed out by ActivityRetainedCImpl. Every activity component built from one
     * retained component shares that retained component and the single SingletonCImpl.
     */
    public static final class ActivityCBuilder implements TeltevioApplication_HiltComponents.ActivityC.Builder {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private Activity activity;

        private ActivityCBuilder(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public ActivityCBuilder activity(Activity activity) {
            this.activity = Objects.requireNonNull(activity);
            return this;
        }

        @Override
        public TeltevioApplication_HiltComponents.ActivityC build() {
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            // The Activity is required here but ActivityCImpl does not keep it. Its inject methods
            // receive the activity as an argument instead.
            return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
        }
    }

    /**
     * Builder obtained from ActivityCImpl.fragmentComponentBuilder(). The resulting FragmentCImpl
     * keeps the activity component so it can reuse the activity's view-model factory.
     */
    public static final class FragmentCBuilder implements TeltevioApplication_HiltComponents.FragmentC.Builder {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private Fragment fragment;

        private FragmentCBuilder(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
            this.fragment = Objects.requireNonNull(fragment);
            return this;
        }

        @Override
        public TeltevioApplication_HiltComponents.FragmentC build() {
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
        }
    }

    /**
     * Builder for a view-model component. It hangs off the activity-retained component rather than
     * the activity, and both inputs below are mandatory.
     */
    public static final class ViewModelCBuilder implements TeltevioApplication_HiltComponents.ViewModelC.Builder {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private SavedStateHandle savedStateHandle;

        private ViewModelLifecycle viewModelLifecycle;

        private ViewModelCBuilder(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
            this.savedStateHandle = Objects.requireNonNull(handle);
            return this;
        }

        @Override
        public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            this.viewModelLifecycle = Objects.requireNonNull(viewModelLifecycle);
            return this;
        }

        @Override
        public TeltevioApplication_HiltComponents.ViewModelC build() {
            // The checks run in order, so if both inputs are missing the error names
            // SavedStateHandle first.
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
        }
    }

    /**
     * Builder for a service component. That component sits directly under SingletonCImpl, so it
     * sees only app-wide providers.
     */
    public static final class ServiceCBuilder implements TeltevioApplication_HiltComponents.ServiceC.Builder {
        private final SingletonCImpl singletonCImpl;

        private Service service;

        private ServiceCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public ServiceCBuilder service(Service service) {
            this.service = Objects.requireNonNull(service);
            return this;
        }

        @Override
        public TeltevioApplication_HiltComponents.ServiceC build() {
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceCImpl(singletonCImpl, service);
        }
    }

    /**
     * Component for a fragment-hosted View. It declares no bindings of its own and only carries
     * its ancestor references; the View argument is not stored.
     */
    public static final class ViewWithFragmentCImpl extends TeltevioApplication_HiltComponents.ViewWithFragmentC {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private final FragmentCImpl fragmentCImpl;

        private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

        public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
                FragmentCImpl fragmentCImpl, View viewParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;


        }
    }

    /**
     * Component for a View attached directly to an activity. Like ViewWithFragmentCImpl it holds
     * only ancestor references and does not store the View.
     */
    public static final class ViewCImpl extends TeltevioApplication_HiltComponents.ViewC {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private final ViewCImpl viewCImpl = this;

        public ViewCImpl(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
                View viewParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;


        }
    }

    /**
     * Activity-level component. It fills the injected fields of the app's activities from
     * singleton providers and hands out builders for the view, fragment and view-model components
     * beneath it.
     */
    public static final class ActivityCImpl extends TeltevioApplication_HiltComponents.ActivityC {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl = this;

        public ActivityCImpl(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;


        }

        /**
         * Delegates to the private helper below; the helper returns the same activity, and that
         * return value is discarded here.
         */
        @Override
        public void injectMainActivity(MainActivity mainActivity) {
            injectMainActivity2(mainActivity);
        }

        /**
         * SettingsActivity receives no injected members, so this method does nothing.
         */
        @Override
        public void injectSettingsActivity(SettingsActivity settingsActivity) {
        }

        @Override
        public void injectConnectionSettingsActivity(ConnectionSettingsActivity connectionSettingsActivity) {
            injectConnectionSettingsActivity2(connectionSettingsActivity);
        }

        @Override
        public void injectEditConnectionActivity(EditConnectionActivity editConnectionActivity) {
            injectEditConnectionActivity2(editConnectionActivity);
        }

        @Override
        public void injectDynamicFormActivity(DynamicFormActivity dynamicFormActivity) {
            injectDynamicFormActivity2(dynamicFormActivity);
        }

        /**
         * Creates a new builder on each call. The ancestors are shared, so every view component
         * under this activity sees the same singletons.
         */
        @Override
        public ViewComponentBuilder viewComponentBuilder() {
            return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
        }

        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
        }

        /**
         * Returns an empty map: no view-model class is registered for Hilt injection in this
         * graph.
         */
        @Override
        public Map<Class<?>, Boolean> getViewModelKeys() {
            return ImmutableMap.of();
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
        }

        /**
         * Builds a new InternalFactoryFactory on every call, from an empty key set and a fresh
         * ViewModelCBuilder. FragmentCImpl returns this same kind of result for its fragments.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // The same empty key map that getViewModelKeys() reports.
            ImmutableMap viewModelKeys = ImmutableMap.of();
            ViewModelCBuilder builder = new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys, builder);
        }

        /**
         * Fills five fields, all from DoubleCheck-cached providers, so all activities share the
         * same instances. For example, MainActivity and EditConnectionActivity receive one shared
         * ConnectionManager and one HeliosDataRepository. The casts are needed because the
         * provider fields use the raw Provider type.
         */
        private MainActivity injectMainActivity2(MainActivity mainActivity) {
            // The first get() on connectionManagerProvider runs SwitchingProvider id 11, which
            // reads SharedPreferences (id 6) and Gson (id 12). Later calls return the cached
            // ConnectionManager.
            MainActivity_MembersInjector.injectConnectionManager(mainActivity, (ConnectionManager)singletonCImpl.connectionManagerProvider.get());
            // The first read of heliosDataRepositoryProvider (id 10) forces the ApiClient (id 2).
            // The ApiClient in turn forces the OkHttpClient (id 3), the NtlmAuthenticator with the
            // credentials repository (id 4), and the XmlMapper (id 8).
            MainActivity_MembersInjector.injectHeliosRepository(mainActivity, (HeliosDataRepository)singletonCImpl.heliosDataRepositoryProvider.get());
            MainActivity_MembersInjector.injectHeliosLoginRepository(mainActivity, (HeliosLoginRepository)singletonCImpl.heliosLoginRepositoryProvider.get());
            MainActivity_MembersInjector.injectCredentialsRepository(mainActivity, (CredentialsRepository)singletonCImpl.provideCredentialsRepositoryProvider.get());
            MainActivity_MembersInjector.injectGson(mainActivity, (Gson)singletonCImpl.provideGsonProvider.get());
            return mainActivity;
        }

        /**
         * Injects only the ConnectionManager and Gson. Both are cached, so this activity works on
         * the same ConnectionManager instance that MainActivity holds.
         */
        private ConnectionSettingsActivity injectConnectionSettingsActivity2(ConnectionSettingsActivity connectionSettingsActivity) {
            ConnectionSettingsActivity_MembersInjector.injectConnectionManager(connectionSettingsActivity, (ConnectionManager)singletonCImpl.connectionManagerProvider.get());
            ConnectionSettingsActivity_MembersInjector.injectGson(connectionSettingsActivity, (Gson)singletonCImpl.provideGsonProvider.get());
            return connectionSettingsActivity;
        }

        /**
         * Receives the same cached ConnectionManager, HeliosDataRepository and
         * CredentialsRepository as MainActivity.
         */
        private EditConnectionActivity injectEditConnectionActivity2(EditConnectionActivity editConnectionActivity) {
            EditConnectionActivity_MembersInjector.injectConnectionManager(editConnectionActivity, (ConnectionManager)singletonCImpl.connectionManagerProvider.get());
            EditConnectionActivity_MembersInjector.injectHeliosRepository(editConnectionActivity, (HeliosDataRepository)singletonCImpl.heliosDataRepositoryProvider.get());
            EditConnectionActivity_MembersInjector.injectCredentialsRepository(editConnectionActivity, (CredentialsRepository)singletonCImpl.provideCredentialsRepositoryProvider.get());
            return editConnectionActivity;
        }

        /**
         * DynamicFormService (id 0) has the widest dependencies: its first get() builds all three
         * Helios repositories, and they share one ApiClient.
         */
        private DynamicFormActivity injectDynamicFormActivity2(DynamicFormActivity dynamicFormActivity) {
            DynamicFormActivity_MembersInjector.injectDynamicFormService(dynamicFormActivity, (DynamicFormService)singletonCImpl.dynamicFormServiceProvider.get());
            return dynamicFormActivity;
        }
    }

    /**
     * View-model component. Both maps it reports are empty, so it supplies no view models, and the
     * SavedStateHandle and lifecycle passed in are not kept.
     */
    public static final class ViewModelCImpl extends TeltevioApplication_HiltComponents.ViewModelC {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ViewModelCImpl viewModelCImpl = this;

        public ViewModelCImpl(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
                ViewModelLifecycle viewModelLifecycleParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;


        }

        @Override
        public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
            return ImmutableMap.of();
        }

        @Override
        public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
            return ImmutableMap.of();
        }
    }

    /**
     * Component that sits between the singleton and the activities. It owns the retained lifecycle
     * and is the parent of every ActivityCImpl and ViewModelCImpl built from it.
     */
    public static final class ActivityRetainedCImpl extends TeltevioApplication_HiltComponents.ActivityRetainedC {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl = this;

        /**
         * A raw Provider, assigned in initialize() and read with a cast by
         * getActivityRetainedLifecycle().
         */
        Provider provideActivityRetainedLifecycleProvider;

        public ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
                SavedStateHandleHolder savedStateHandleHolderParam) {
            this.singletonCImpl = singletonCImpl;

            initialize(savedStateHandleHolderParam);

        }

        @SuppressWarnings("unchecked")
        private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
            // Wrapped in DoubleCheck, so every getActivityRetainedLifecycle() call on this
            // component returns the same RetainedLifecycleImpl.
            this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
        }

        /**
         * The first call creates the RetainedLifecycleImpl; the cast is needed because the
         * provider field is raw.
         */
        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return (ActivityRetainedLifecycle) provideActivityRetainedLifecycleProvider.get();
        }

        /**
         * Id-keyed factory for this component's bindings. Id 0, the RetainedLifecycleImpl, is the
         * only case, and initialize() constructs it with that id.
         */
        public static final class SwitchingProvider<T> implements Provider {
            private final SingletonCImpl singletonCImpl;

            private final ActivityRetainedCImpl activityRetainedCImpl;

            private final int id;

            @SuppressWarnings("unchecked")
            public SwitchingProvider(SingletonCImpl singletonCImpl,
                    ActivityRetainedCImpl activityRetainedCImpl, int id) {
                this.singletonCImpl = singletonCImpl;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                switch (id) {
                    case 0:
                        return (T) new RetainedLifecycleImpl();

                    // Any other id means a provider was built with an id outside this table. It
                    // fails fast with an AssertionError that carries the id.
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Root component that owns every app-wide object. Its thirteen provider fields are filled by
     * initialize(). They are later read by SwitchingProvider, by ActivityCImpl's inject helpers
     * and by one another.
     */
    public static final class SingletonCImpl extends TeltevioApplication_HiltComponents.SingletonC {
        private final ApplicationContextModule applicationContextModule;

        private final SingletonCImpl singletonCImpl = this;

        /**
         * The provider fields are raw and package-private so the nested components can read them
         * directly. Every reader casts the result of get().
         */
        Provider provideCredentialsRepositoryProvider;

        Provider provideBaseOkHttpClientProvider;

        Provider apiClientProvider;

        Provider heliosServiceGateRepositoryProvider;

        Provider heliosLoginRepositoryProvider;

        Provider heliosDataRepositoryProvider;

        Provider dynamicFormServiceProvider;

        Provider provideGsonProvider;

        Provider connectionManagerProvider;

        Provider provideSharedPreferencesProvider;

        Provider provideTimeoutSettingsProvider;

        Provider provideSoapTimeoutSettingsProvider;

        Provider provideXmlMapperProvider;

        /**
         * Stores the module that SwitchingProvider id 6 later reads for the Context, then fills
         * all the provider fields.
         */
        public SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
            this.applicationContextModule = applicationContextModuleParam;
            initialize(applicationContextModuleParam);

        }

        /**
         * Assigns every provider field but calls get() on none of them, so the assignment order is
         * not a dependency order. A provider such as ApiClient (id 2) looks up its dependencies'
         * fields only when first asked, and by then the constructor has finished. The ids are only
         * case labels in SwitchingProvider.get().
         */
        @SuppressWarnings("unchecked")
        private void initialize(final ApplicationContextModule applicationContextModuleParam) {
            // DoubleCheck runs the wrapped recipe once on first get() and caches the result. For
            // example, the CredentialsRepository from id 4 is shared by the NtlmAuthenticator and
            // by the activities that inject it.
            this.provideCredentialsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<cz.teltevio.webservices.credentials.CredentialsRepository>(singletonCImpl,4));
            this.provideBaseOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl,3));
            this.provideSharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<android.content.SharedPreferences>(singletonCImpl,6));
            // Not wrapped in DoubleCheck. Every get() runs provideTimeoutSettings again against
            // the cached SharedPreferences instead of returning a stored result.
            this.provideTimeoutSettingsProvider = new SwitchingProvider<>(singletonCImpl,5);
            // Like the timeout settings above, this is uncached, so every get() calls
            // provideSoapTimeoutSettings again.
            this.provideSoapTimeoutSettingsProvider = new SwitchingProvider<>(singletonCImpl,7);
            this.provideXmlMapperProvider = DoubleCheck.provider(new SwitchingProvider<com.fasterxml.jackson.dataformat.xml.XmlMapper>(singletonCImpl,8));
            // The ApiClient is cached, so the three Helios repositories (ids 1, 9 and 10) share
            // one client and one OkHttpClient.
            this.apiClientProvider = DoubleCheck.provider(new SwitchingProvider<cz.teltevio.webservices.network.ApiClient>(singletonCImpl,2));
            this.heliosServiceGateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<cz.teltevio.webservices.helios.servicegate.HeliosServiceGateRepository>(singletonCImpl,1));
            this.heliosLoginRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<cz.teltevio.webservices.helios.servicegate.HeliosLoginRepository>(singletonCImpl,9));
            this.heliosDataRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<cz.teltevio.webservices.helios.data.HeliosDataRepository>(singletonCImpl,10));
            this.dynamicFormServiceProvider = DoubleCheck.provider(new SwitchingProvider<cz.teltevio.app.form.DynamicFormService>(singletonCImpl,0));
            this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl,12));
            this.connectionManagerProvider = DoubleCheck.provider(new SwitchingProvider<cz.teltevio.app.connections.ConnectionManager>(singletonCImpl,11));
        }

        /**
         * The application class receives no injected members.
         */
        @Override
        public void injectTeltevioApplication(TeltevioApplication teltevioApplication) {
        }

        /**
         * Returns an empty set to Hilt: no module in this graph adds a value to it.
         */
        @Override
        public Set<Boolean> getDisableFragmentGetContextFix() {
            return ImmutableSet.<Boolean>of();
        }

        /**
         * Each call returns a new builder. Every retained component built from it shares this
         * single SingletonCImpl.
         */
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedCBuilder(singletonCImpl);
        }

        @Override
        public ServiceComponentBuilder serviceComponentBuilder() {
            return new ServiceCBuilder(singletonCImpl);
        }

        /**
         * Creates a new NtlmAuthenticator on each call, wrapping the cached CredentialsRepository.
         * The call from SwitchingProvider id 3 runs only once, because that provider is cached.
         */
        public NtlmAuthenticator ntlmAuthenticator() {
            return new NtlmAuthenticator((CredentialsRepository) provideCredentialsRepositoryProvider.get());
        }

        /**
         * Single class that builds every app-wide binding, chosen by the id given at construction.
         * It fetches dependencies through the owning SingletonCImpl's provider fields, so cached
         * dependencies are shared rather than rebuilt.
         */
        public static final class SwitchingProvider<T> implements Provider {
            private final SingletonCImpl singletonCImpl;

            private final int id;

            @SuppressWarnings("unchecked")
            public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
                this.singletonCImpl = singletonCImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // Ids map to objects as follows: 0 is DynamicFormService, 1, 9 and 10 are the
                // repositories, 2 is ApiClient, and 3 is OkHttpClient. Then 4 is credentials, 5
                // and 7 are timeout settings, 6 is SharedPreferences, 8 is XmlMapper, 11 is
                // ConnectionManager and 12 is Gson. A chain such as 0 → 1 → 2 → 3 → 4 resolves
                // depth-first on first use.
                switch (id) {
                    case 0:
                        // All three repositories take the same cached ApiClient; whichever of them
                        // is requested first constructs it.
                        return (T) new DynamicFormService((HeliosServiceGateRepository) singletonCImpl.heliosServiceGateRepositoryProvider.get(), (HeliosLoginRepository) singletonCImpl.heliosLoginRepositoryProvider.get(), (HeliosDataRepository) singletonCImpl.heliosDataRepositoryProvider.get());

                    case 1:
                        return (T) new HeliosServiceGateRepository((ApiClient) singletonCImpl.apiClientProvider.get());

                    case 2:
                        // The OkHttpClient and XmlMapper are resolved to instances now. The two
                        // timeout providers are passed as providers, so ApiClient gets new
                        // settings each time it calls get() on them.
                        return (T) new ApiClient((OkHttpClient) singletonCImpl.provideBaseOkHttpClientProvider.get(), singletonCImpl.provideTimeoutSettingsProvider, singletonCImpl.provideSoapTimeoutSettingsProvider, (XmlMapper) singletonCImpl.provideXmlMapperProvider.get());

                    case 3:
                        // The OkHttpClient gets its authenticator from ntlmAuthenticator(), which
                        // pulls the CredentialsRepository (id 4).
                        return (T) NetworkModule_ProvideBaseOkHttpClientFactory.provideBaseOkHttpClient(singletonCImpl.ntlmAuthenticator());

                    case 4:
                        // Credentials come from TestCredentialsModule, whose factory takes no
                        // inputs.
                        return (T) TestCredentialsModule_ProvideCredentialsRepositoryFactory.provideCredentialsRepository();

                    case 5:
                        // Reads the cached SharedPreferences from id 6. This case itself runs
                        // again on every get(), because its provider is not cached.
                        return (T) ConfigModule_ProvideTimeoutSettingsFactory.provideTimeoutSettings((SharedPreferences) singletonCImpl.provideSharedPreferencesProvider.get());

                    case 6:
                        {
                            // Takes the application Context from the module passed to the root
                            // builder. checkNotNullFromProvides throws NullPointerException if it
                            // is null, before any SharedPreferences is created.
                            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
                            Preconditions.checkNotNullFromProvides(context);
                            return (T) AppModule_ProvideSharedPreferencesFactory.provideSharedPreferences(context);
                        }

                    case 7:
                        return (T) ConfigModule_ProvideSoapTimeoutSettingsFactory.provideSoapTimeoutSettings((SharedPreferences) singletonCImpl.provideSharedPreferencesProvider.get());

                    case 8:
                        return (T) NetworkModule_ProvideXmlMapperFactory.provideXmlMapper();

                    case 9:
                        return (T) new HeliosLoginRepository((ApiClient) singletonCImpl.apiClientProvider.get());

                    case 10:
                        return (T) new HeliosDataRepository((ApiClient) singletonCImpl.apiClientProvider.get());

                    case 11:
                        // ConnectionManager shares one SharedPreferences instance with the timeout
                        // settings, and one Gson with the activities that inject Gson.
                        return (T) new ConnectionManager((SharedPreferences) singletonCImpl.provideSharedPreferencesProvider.get(), (Gson) singletonCImpl.provideGsonProvider.get());

                    case 12:
                        return (T) AppModule_ProvideGsonFactory.provideGson();

                    // Any other id means a provider was built with an id outside this table. It
                    // fails with an AssertionError naming the id.
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Service component. It declares no bindings, does not keep the Service, and only links back
     * to SingletonCImpl.
     */
    public static final class ServiceCImpl extends TeltevioApplication_HiltComponents.ServiceC {
        private final SingletonCImpl singletonCImpl;

        private final ServiceCImpl serviceCImpl = this;

        public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
            this.singletonCImpl = singletonCImpl;


        }
    }

    /**
     * Builder for the activity-retained component, obtained from
     * SingletonCImpl.retainedComponentBuilder(). The SavedStateHandleHolder is required.
     */
    public static final class ActivityRetainedCBuilder implements TeltevioApplication_HiltComponents.ActivityRetainedC.Builder {
        private final SingletonCImpl singletonCImpl;

        private SavedStateHandleHolder savedStateHandleHolder;

        private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public ActivityRetainedCBuilder savedStateHandleHolder(
                SavedStateHandleHolder savedStateHandleHolder) {
            this.savedStateHandleHolder = Objects.requireNonNull(savedStateHandleHolder);
            return this;
        }

        @Override
        public TeltevioApplication_HiltComponents.ActivityRetainedC build() {
            // Throws IllegalStateException if savedStateHandleHolder(...) was never called.
            Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
            return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
        }
    }

    /**
     * Fragment component. It builds view-with-fragment components and borrows the activity's
     * view-model factory.
     */
    public static final class FragmentCImpl extends TeltevioApplication_HiltComponents.FragmentC {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private final FragmentCImpl fragmentCImpl = this;

        public FragmentCImpl(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
                Fragment fragmentParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;


        }

        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
            return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
        }

        /**
         * Delegates to the owning activity, so the fragment gets a newly built factory with the
         * same empty key set as its activity.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return activityCImpl.getHiltInternalFactoryFactory();
        }
    }
}
