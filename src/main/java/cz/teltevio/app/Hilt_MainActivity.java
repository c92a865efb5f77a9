/*
 * Base class for MainActivity that wires Hilt injection into the activity lifecycle. A listener
 * registered in the constructor calls inject() once a context is available. inject() takes the
 * activity component from a lazily created ActivityComponentManager and casts it to
 * MainActivity_GeneratedInjector to fill MainActivity's fields, and a flag stops it from running
 * twice. After super.onCreate and super.onDestroy, the manager's SavedStateHandleHolder is
 * fetched, and in onDestroy it is also cleared. The default ViewModel factory is wrapped so Hilt
 * can supply view models.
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

public abstract class Hilt_MainActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Flipped before injection happens, so repeated context-available callbacks leave already
   * injected fields alone.
   */
  private boolean injected = false;

  public Hilt_MainActivity() {
    super();
    // Running this from the constructor ensures injection is hooked up before any lifecycle
    // callback arrives.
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
    // super.onCreate must finish before the component manager's getSavedStateHandleHolder() is called.
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolders();
  }

  private void initSavedStateHandleHolders() {
    // Only the call's effect on the manager matters here; the returned holder is ignored.
    componentManager().getSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The holder is cleared only after super.onDestroy.
    SavedStateHandleHolder holder = componentManager().getSavedStateHandleHolder();
    // A null holder means there is nothing to clear.
    if (holder != null) {
      holder.clear();
    }
  }

  /**
   * Volatile publishes the manager safely to threads that read it outside the lock.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentManagerLock = new Object();

  /**
   * Returns the component manager for this activity, creating it on first use.
   */
  public final ActivityComponentManager componentManager() {
    // Checked twice: outside the lock for speed, and inside it so only one manager is ever stored.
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
    // Called only from componentManager(), so it runs at most once per activity. Subclasses may
    // override it to return another manager.
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory handles injectable view models and falls back to the superclass factory for
    // all others.
    return DefaultViewModelFactories.getActivityFactory(this,
      super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    // The cast fails with ClassCastException unless the component implements
    // MainActivity_GeneratedInjector and this object is a MainActivity.
    if (!injected) {
      injected = true;
      ((MainActivity_GeneratedInjector) generatedComponent()).injectMainActivity(((MainActivity) this));
    }
  }
}
