/*
 * Base class for SettingsActivity that connects the activity to Hilt. The constructor adds a
 * context-available listener that calls inject(). That method casts the component from a lazily
 * built ActivityComponentManager to SettingsActivity_GeneratedInjector and injects
 * SettingsActivity, guarded by a one-shot flag. The manager is built under double-checked locking,
 * and its SavedStateHandleHolder is fetched after super.onCreate and cleared after
 * super.onDestroy. getDefaultViewModelProviderFactory hands the superclass factory to Hilt's
 * activity factory as a fallback.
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

public abstract class Hilt_SettingsActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Set ahead of the injector call, so only the first call to inject() reaches the component.
   */
  private boolean injected = false;

  public Hilt_SettingsActivity() {
    super();
    // Registering the listener at construction means injection needs no explicit call from
    // SettingsActivity.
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
    super.onCreate(savedInstanceState);
    // The order is fixed: super.onCreate first, then the component manager's getSavedStateHandleHolder().
    initSavedStateHandleHolders();
  }

  private void initSavedStateHandleHolders() {
    // The holder returned here is unused; the call exists only for what it does inside the
    // manager.
    componentManager().getSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the holder after super.onDestroy.
    SavedStateHandleHolder holder = componentManager().getSavedStateHandleHolder();
    // Clearing is skipped when the manager returns no holder.
    if (holder != null) {
      holder.clear();
    }
  }

  /**
   * Without volatile, a thread passing the unlocked check could see a manager that is not fully
   * initialized.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentManagerLock = new Object();

  /**
   * Returns the component manager for this activity, creating it on first use.
   */
  public final ActivityComponentManager componentManager() {
    // The outer check avoids locking once the manager exists. The inner check prevents a second
    // manager when two threads race past the outer one.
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
    // A subclass can override this to provide its own manager, and it is invoked at most once per
    // activity.
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // View models Hilt does not provide are still created by the superclass factory passed in
    // here.
    return DefaultViewModelFactories.getActivityFactory(this,
      super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    // Throws ClassCastException unless the component implements SettingsActivity_GeneratedInjector
    // and this object is a SettingsActivity.
    if (!injected) {
      injected = true;
      ((SettingsActivity_GeneratedInjector) generatedComponent()).injectSettingsActivity(((SettingsActivity) this));
    }
  }
}
