package cz.teltevio.app;

import android.app.Application;

import unnamed.uc;
import unnamed.vc;
import unnamed.vg1;
import unnamed.zd0;

public abstract class Hilt_TeltevioApplication extends Application implements vg1 {
  /**
   * The supplier builds the singleton component, with this application wrapped in vc as its
   * context.
   */
  private final uc componentManager = new uc(new zd0() {
      @Override
      public Object get() {
        return DaggerTeltevioApplication_HiltComponents_SingletonC.builder()
            .applicationContextModule(new vc(Hilt_TeltevioApplication.this))
            .build();
      }
    });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final uc componentManager() {
    return componentManager;
  }

  private boolean injected = false;
  public void hiltInternalInject() {
    // The flag limits injection to a single run per application instance.
    if (!injected) {
      injected = true;
      ((TeltevioApplication_GeneratedInjector) generatedComponent()).injectTeltevioApplication(((TeltevioApplication) this));
    }
  }

  @Override
  public void onCreate() {
    // Injection happens before super.onCreate(), so the fields are already set when the platform
    // callback runs.
    hiltInternalInject();
    super.onCreate();
  }
}
