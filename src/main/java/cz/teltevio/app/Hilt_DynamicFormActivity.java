/*
 * Base class for DynamicFormActivity that brings Hilt dependency injection into the activity. The
 * constructor registers a context-available listener that calls inject(). That method casts the
 * activity component to DynamicFormActivity_GeneratedInjector and fills the activity's fields,
 * with the injected flag turning later calls into no-ops. The component comes from an
 * ActivityComponentManager that is created lazily under double-checked locking. onCreate and
 * onDestroy touch that manager's SavedStateHandleHolder after the superclass lifecycle step, and
 * the default ViewModel factory is wrapped with Hilt's activity factory.
 */
package cz.teltevio.app;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class Hilt_DynamicFormActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Set before the injector runs, so a second context-available callback or a direct call to
   * inject() does nothing.
   */
  private boolean injected = false;

  public Hilt_DynamicFormActivity() {
    super();
    // Registering here means subclass code never has to call inject() itself.
    _initHiltInternal();
  }

  /**
   * Injects the members as soon as a context becomes available.
   */
  private void _initHiltInternal() {
	addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The component manager's getSavedStateHandleHolder() is only called after super.onCreate has returned.
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolders();
  }

  private void initSavedStateHandleHolders() {
    // The returned holder is discarded, and the call is made only for its effect on the component
    // manager.
    componentManager().getSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The holder's reference is cleared only after super.onDestroy.
    SavedStateHandleHolder holder = componentManager().getSavedStateHandleHolder();
    // When the manager has no holder, there is nothing to clear.
    if (holder != null) {
      holder.clear();
    }
  }

  /**
   * Volatile, so a thread that sees a non-null value at the unlocked first check also sees a fully
   * constructed manager.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentManagerLock = new Object();

  /**
   * Returns the component manager for this activity, creating it on first use.
   */
  public final ActivityComponentManager componentManager() {
    // The unlocked check keeps the usual path cheap. The second check inside the lock stops two
    // threads from each creating a manager.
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
  public ActivityComponentManager createComponentManager() {
    // Overridable, so a subclass can supply another manager. componentManager() calls it at most
    // once per activity.
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is passed in as the delegate, so view models that Hilt does not
    // handle are still built the usual way.
    return DefaultViewModelFactories.getActivityFactory(this,
      super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    // The cast requires the activity component to implement DynamicFormActivity_GeneratedInjector
    // and this object to be a DynamicFormActivity; otherwise it throws ClassCastException.
    if (!injected) {
      injected = true;
      ((DynamicFormActivity_GeneratedInjector) generatedComponent()).injectDynamicFormActivity(((DynamicFormActivity) this));
    }
  }
}
