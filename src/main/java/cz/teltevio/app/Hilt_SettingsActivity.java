package cz.teltevio.app;

import android.content.Context;
import android.os.Bundle;

import unnamed.a64;
import unnamed.d43;
import unnamed.f5;
import unnamed.q15;
import unnamed.vg1;
import unnamed.wj2;

public abstract class Hilt_SettingsActivity extends BaseActivity implements vg1 {
  private boolean injected = false;

  public Hilt_SettingsActivity() {
    super();
    _initHiltInternal();
  }

  /**
   * Injects the members as soon as a context becomes available.
   */
  private void _initHiltInternal() {
	// Added in the constructor so that inject() fires once a context is available.
	addOnContextAvailableListener(new wj2() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The order is fixed: super.onCreate first, then the component manager's b().
    initSavedStateHandleHolders();
  }

  private void initSavedStateHandleHolders() {
    componentManager().b();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears holder.a after super.onDestroy. This is skipped when L is null.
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
    // The manager is created lazily under a lock. The volatile field lets later callers skip the
    // lock.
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
    // Guard flag: the first call injects and every later call does nothing.
    if (!injected) {
      injected = true;
      ((SettingsActivity_GeneratedInjector) generatedComponent()).injectSettingsActivity(((SettingsActivity) this));
    }
  }
}
