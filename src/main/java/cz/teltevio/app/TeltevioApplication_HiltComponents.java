package cz.teltevio.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import cz.teltevio.app.connections.ConnectionSettingsActivity_GeneratedInjector;
import cz.teltevio.app.connections.EditConnectionActivity_GeneratedInjector;

import java.util.Map;
import java.util.Set;

import unnamed.ActivityComponent;
import unnamed.ActivityComponentBuilder;
import unnamed.ActivityComponentManager;
import unnamed.ActivityEntryPoint;
import unnamed.ActivityRetainedComponent;
import unnamed.ActivityRetainedComponentBuilder;
import unnamed.ActivityRetainedComponentBuilderEntryPoint;
import unnamed.ActivityRetainedEntryPoint;
import unnamed.ActivityRetainedLifecycle;
import unnamed.FragmentComponent;
import unnamed.FragmentComponentBuilder;
import unnamed.GeneratedComponent;
import unnamed.HiltInternalFactoryFactory;
import unnamed.HiltInternalFactoryFactoryProvider;
import unnamed.HiltViewModelFactory;
import unnamed.SavedStateHandleHolder;
import unnamed.ServiceComponent;
import unnamed.ServiceComponentBuilder;
import unnamed.ViewComponent;
import unnamed.ViewComponentBuilder;
import unnamed.ViewModelComponent;
import unnamed.ViewModelComponentBuilder;
import unnamed.ViewModelLifecycle;
import unnamed.ViewWithFragmentComponent;
import unnamed.ViewWithFragmentComponentBuilder;

/**
 * Container for the component tree; the private constructor keeps it from being instantiated.
 */
public final class TeltevioApplication_HiltComponents {
  private TeltevioApplication_HiltComponents() {}

  /**
   * Each builder module binds a nested Builder to its base builder type, so code asking for the
   * base type receives that component's builder.
   */
  public interface ServiceCBuilderModule {
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  public interface ViewModelCBuilderModule {
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  public interface ViewCBuilderModule {
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  public interface ViewWithFragmentCBuilderModule {
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  public interface ActivityCBuilderModule {
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  public interface ActivityRetainedCBuilderModule {
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  public interface FragmentCBuilderModule {
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    public interface Builder extends ViewWithFragmentComponentBuilder {
      ViewWithFragmentComponentBuilder view(View view);

      ViewWithFragmentComponent build();
    }
  }

  public abstract static class FragmentC implements FragmentComponent,
      GeneratedComponent {
    public abstract HiltInternalFactoryFactory getHiltInternalFactoryFactory();

    /**
     * Views inside a fragment get their component from the fragment component, not from the
     * activity one.
     */
    public abstract ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder();

    public interface Builder extends FragmentComponentBuilder {
      FragmentComponentBuilder fragment(Fragment fragment);

      FragmentComponent build();
    }
  }

  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    public interface Builder extends ViewComponentBuilder {
      ViewComponentBuilder view(View view);

      ViewComponent build();
    }
  }

  /**
   * Its builder takes a SavedStateHandle and a ViewModelLifecycle before build(), so each
   * ViewModel component is tied to one handle and lifecycle.
   */
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Override
    public abstract Map getHiltViewModelMap();

    @Override
    public abstract Map getHiltViewModelAssistedMap();

    public interface Builder extends ViewModelComponentBuilder {
      @Override
      ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle);

      @Override
      ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle);

      @Override
      ViewModelComponent build();
    }
  }

  /**
   * An activity can be injected only if its injector interface is listed here, so a new injected
   * activity needs its injector added.
   */
  public abstract static class ActivityC implements DynamicFormActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      SettingsActivity_GeneratedInjector,
      ConnectionSettingsActivity_GeneratedInjector,
      EditConnectionActivity_GeneratedInjector,
      ActivityComponent,
      HiltInternalFactoryFactoryProvider,
      ActivityEntryPoint,
      GeneratedComponent {
    @Override
    public abstract HiltInternalFactoryFactory getHiltInternalFactoryFactory();

    /**
     * View and fragment components are created from an activity component.
     */
    public abstract ViewComponentBuilder viewComponentBuilder();

    public abstract FragmentComponentBuilder fragmentComponentBuilder();

    public interface Builder extends ActivityComponentBuilder {
      @Override
      ActivityComponentBuilder activity(Activity activity);

      @Override
      ActivityComponent build();
    }
  }

  /**
   * Sits between the singleton and activity components; activity components are built only through
   * activityComponentBuilder().
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      ActivityRetainedEntryPoint,
      GeneratedComponent {
    @Override
    public abstract ActivityComponentBuilder activityComponentBuilder();

    @Override
    public abstract ActivityRetainedLifecycle getActivityRetainedLifecycle();

    public interface Builder extends ActivityRetainedComponentBuilder {
      /**
       * The retained component is built from a SavedStateHandleHolder.
       */
      @Override
      ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder);

      @Override
      ActivityRetainedComponent build();
    }
  }

  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    public interface Builder extends ServiceComponentBuilder {
      ServiceComponentBuilder service(Service service);

      ServiceComponent build();
    }
  }

  /**
   * Root of the tree: service components and retained components start here, and activity
   * components start from the retained ones.
   */
  public abstract static class SingletonC implements TeltevioApplication_GeneratedInjector,
      ActivityRetainedComponentBuilderEntryPoint,
      GeneratedComponent {
    public abstract ServiceComponentBuilder serviceComponentBuilder();

    @Override
    public abstract ActivityRetainedComponentBuilder retainedComponentBuilder();

    public abstract Set<Boolean> getDisableFragmentGetContextFix();
  }
}
