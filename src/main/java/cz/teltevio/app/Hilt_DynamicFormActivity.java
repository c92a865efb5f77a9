package cz.teltevio.app;

import android.content.Context;
import android.os.Bundle;

import unnamed.a64;
import unnamed.d43;
import unnamed.f5;
import unnamed.q15;
import unnamed.vg1;
import unnamed.wj2;

public abstract class Hilt_DynamicFormActivity extends BaseActivity implements vg1 {
  private boolean injected = false;

  public Hilt_DynamicFormActivity() {
    super();
    _initHiltInternal();
  }

  /**
   * Injects the members as soon as a context becomes available.
   */
  private void _initHiltInternal() {
	// The listener is registered in the constructor, so it is in place before any context can
	// become available.
	addOnContextAvailableListener(new wj2() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The component manager's b() is only called after super.onCreate has returned.
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolders();
  }

  private void initSavedStateHandleHolders() {
    componentManager().b();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The holder's reference is cleared only after super.onDestroy. A null L means there is
    // nothing to clear.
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
    // Double-checked locking. The volatile field and the second null check make concurrent callers
    // share one manager.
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
    // The flag makes later calls a no-op, so the fields are injected at most once per instance.
    if (!injected) {
      injected = true;
      ((DynamicFormActivity_GeneratedInjector) generatedComponent()).injectDynamicFormActivity(((DynamicFormActivity) this));
    }
  }
}
