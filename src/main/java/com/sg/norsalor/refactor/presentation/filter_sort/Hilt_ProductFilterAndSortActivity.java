/*
 * Supplies Hilt injection for ProductFilterAndSortActivity on top of BaseActivity. The constructor
 * registers a context-available listener that calls injectActivity, which gets the activity
 * component through componentManager and injects the subclass once. componentManager creates a
 * single ActivityComponentManager on first use. onCreate then hands the saved state holder the
 * activity's view model creation extras, and onDestroy clears it.
 */
package com.sg.norsalor.refactor.presentation.filter_sort;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModelProvider;

import com.sg.norsalor.ui.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ProductFilterAndSortActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Created lazily under componentManagerLock; it is volatile so the unlocked first check sees a
   * fully assigned value.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Makes injectActivity run injection at most once per instance, even if the callback fires
   * again.
   */
  private boolean injected = false;

  Hilt_ProductFilterAndSortActivity() {
    super();
    addContextListener();
  }

  private void addContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectActivity();
      }
    });
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void injectActivity() {
    if (!injected) {
      injected = true;
      ((ProductFilterAndSortActivityInjector) generatedComponent()).inject(UnsafeCasts.<ProductFilterAndSortActivity>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  private SavedStateHandleHolder savedStateHandleHolder;

  private void initSavedStateHandle() {
    // Only an application that is a GeneratedComponentManager gets a holder; otherwise it stays
    // null and onDestroy skips clearing.
    if (getApplication() instanceof GeneratedComponentManager) {
    	savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // Hand the default view model creation extras to the holder while it is invalid.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory so Hilt view models are created by Hilt, and all others fall back
    // to the default factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  @CallSuper
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandle();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
    	savedStateHandleHolder.clear();
    }
  }
}
