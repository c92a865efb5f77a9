package cz.teltevio.app;

import android.content.Context;
import android.os.Bundle;

import unnamed.a64;
import unnamed.d43;
import unnamed.f5;
import unnamed.q15;
import unnamed.vg1;
import unnamed.wj2;

public abstract class Hilt_MainActivity extends BaseActivity implements vg1 {
  private boolean injected = false;

  public Hilt_MainActivity() {
    super();
    _initHiltInternal();
  }

  /**
   * Injects the members as soon as a context becomes available.
   */
  private void _initHiltInternal() {
	// Registered during construction so that injection runs as soon as a context exists.
	addOnContextAvailableListener(new wj2() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // super.onCreate must finish before the component manager's b() is called.
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolders();
  }

  private void initSavedStateHandleHolders() {
    componentManager().b();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // L may be null. Only a present holder has its a field cleared, after super.onDestroy.
    d43 holder = componentManager().L;
    if (holder != null) {
      holder.a = null;
    }
  }

  private volatile f5 componentManager;
  private final Object componentManagerLock = new Object();

  /**
   * Returns the component manager for this activity, creating it on first use.
   */
  public final f5 componentManager() {
    // The volatile read plus a locked recheck ensure that createComponentManager() runs once per
    // activity.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager for this activity.
   */
  public f5 createComponentManager() {
    return new f5(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public a64 getDefaultViewModelProviderFactory() {
    return q15.a(this,
      super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    // Repeated calls return without re-injecting, because the flag is set before the injection
    // call.
    if (!injected) {
      injected = true;
      ((MainActivity_GeneratedInjector) generatedComponent()).injectMainActivity(((MainActivity) this));
    }
  }
}
