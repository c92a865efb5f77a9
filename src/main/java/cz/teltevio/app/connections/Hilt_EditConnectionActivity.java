/*
 * Base activity that connects EditConnectionActivity to Hilt. A context-available listener added
 * in the constructor triggers inject. inject obtains the activity component on first use through
 * componentManager and asks it to set the subclass's fields exactly once. The
 * SavedStateHandleHolder is touched in onCreate and cleared in onDestroy, and the ViewModel
 * factory goes through Hilt.
 */
package cz.teltevio.app.connections;

import android.content.Context;
import android.os.Bundle;

import cz.teltevio.app.BaseActivity;

import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class Hilt_EditConnectionActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  // Generated Component
  private volatile ActivityComponentManager componentManager;

  // Used to ensure that only one Component is generated.
  private final Object componentManagerLock = new Object();

  // Used to ensure that injection happens only once.
  private boolean injected = false;

  public Hilt_EditConnectionActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Because the listener is added during construction, inject runs whenever the context first
    // becomes available, with no call needed from the subclass.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_EditConnectionActivity.this.inject();
      }
    });
  }

  private void initSavedStateHandleHolders() {
    componentManager().getSavedStateHandleHolder();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // The volatile read lets established managers be returned without locking. The re-check under
    // componentManagerLock ensures only one ActivityComponentManager is ever stored.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory receives the inherited factory as its delegate instead of replacing it
    // outright.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    // The injected flag turns any later call into a no-op. The downcast requires that the concrete
    // class is EditConnectionActivity.
    if (!injected) {
      injected = true;
      ((EditConnectionActivity_GeneratedInjector) generatedComponent()).injectEditConnectionActivity((EditConnectionActivity) this);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Called after super.onCreate purely for the manager's side effect; its result is not kept.
    initSavedStateHandleHolders();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    SavedStateHandleHolder callbacks = componentManager().getSavedStateHandleHolder();
    // Skips clearing when no holder is returned.
    if (callbacks != null) {
      callbacks.clear();
    }
  }
}
