/*
 * Base class for TeltevioApplication that holds the application-wide component and injects the
 * application. An ApplicationComponentManager builds the singleton component through its supplier,
 * with this application as the context module. onCreate calls hiltInternalInject(), which casts
 * the component to TeltevioApplication_GeneratedInjector and injects once, and only then runs
 * Application.onCreate.
 */
package cz.teltevio.app;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.managers.ComponentSupplier;

public abstract class Hilt_TeltevioApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * The supplier builds the singleton component, with this application wrapped in ApplicationContextModule as its
   * context.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
      @Override
      public Object get() {
        return DaggerTeltevioApplication_HiltComponents_SingletonC.builder()
            .applicationContextModule(new ApplicationContextModule(Hilt_TeltevioApplication.this))
            .build();
      }
    });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  /**
   * Guards hiltInternalInject() so that a second call does not inject the fields again.
   */
  private boolean injected = false;
  public void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((TeltevioApplication_GeneratedInjector) generatedComponent()).injectTeltevioApplication(((TeltevioApplication) this));
    }
  }

  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so the fields are already set when
    // Application.onCreate runs.
    hiltInternalInject();
    super.onCreate();
  }
}
