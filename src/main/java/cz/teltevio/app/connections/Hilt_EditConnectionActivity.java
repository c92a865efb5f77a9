package cz.teltevio.app.connections;

import android.content.Context;
import android.os.Bundle;

import cz.teltevio.app.BaseActivity;

import unnamed.a64;
import unnamed.d43;
import unnamed.f5;
import unnamed.q15;
import unnamed.vg1;
import unnamed.wj2;

public abstract class Hilt_EditConnectionActivity extends BaseActivity implements vg1 {
  // Generated Component
  private volatile f5 componentManager;

  // Used to ensure that only one Component is generated.
  private final Object componentManagerLock = new Object();

  // Used to ensure that injection happens only once.
  private boolean injected = false;

  /**
   * Registering in the constructor ties injection to the moment a context first becomes available,
   * not to a subclass's onCreate code.
   */
  public Hilt_EditConnectionActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new wj2() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_EditConnectionActivity.this.inject();
      }
    });
  }

  private void initSavedStateHandleHolders() {
    componentManager().b();
  }

  /**
   * The field is volatile, so the unlocked check only ever sees a fully built instance. The second
   * check inside the lock stops two threads from each creating one.
   */
  @Override
  public final f5 componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public f5 createComponentManager() {
    return new f5(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public a64 getDefaultViewModelProviderFactory() {
    return q15.a(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * The flag is set before the injector runs, so a repeated or reentrant call does nothing. The
   * cast of this only holds when the runtime class is EditConnectionActivity.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((EditConnectionActivity_GeneratedInjector) generatedComponent()).injectEditConnectionActivity((EditConnectionActivity) this);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    initSavedStateHandleHolders();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // L may be unset, hence the null check.
    d43 callbacks = componentManager().L;
    if (callbacks != null) {
      callbacks.a = null;
    }
  }
}
