/*
 * Abstract base activity that adds Hilt field injection and Hilt view-model support to the
 * multiple selection activity. The constructor registers a context-available listener, so
 * injection runs when the context first becomes available. Injection goes through the
 * MultipleInvoiceItemSelectionInjector entry point, taken from an ActivityComponentManager that is
 * created lazily. onCreate sets up the saved-state holder only when the application implements
 * GeneratedComponentManager, and onDestroy clears it.
 */
package com.sg.norsalor.ui.invoice;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltInjectedActivity extends MultipleDrataNoItemSelectionActivity
    implements GeneratedComponentManagerHolder {
    /**
     * Volatile, so the double-checked locking in componentManager hands other threads a fully
     * built manager.
     */
    private volatile ActivityComponentManager componentManagerInstance;
    private final Object componentLock = new Object();

    @Nullable private SavedStateHandleHolder savedStateHolder;

    /**
     * Once this is true, later calls to injectActivity return without injecting again.
     */
    private boolean injected = false;

    HiltInjectedActivity() {
      super();
      // Registered in the constructor, so injection runs as soon as the context is available,
      // ahead of the activity's own onCreate work.
      registerContextListener();
    }

    /**
     * Overridable factory; componentManager calls it at most once per instance.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    private void registerContextListener() {
      addOnContextAvailableListener(
          new OnContextAvailableListener() {
              @Override
              public void onContextAvailable(Context context) {
                  injectActivity();
              }
          });
    }

    protected void injectActivity() {
      if (!injected) {
        injected = true;
          // The injector takes a MultipleInvoiceItemSelectionActivity, so this is passed through
          // UnsafeCasts to that type.
          MultipleInvoiceItemSelectionInjector injector =
            (MultipleInvoiceItemSelectionInjector) generatedComponent();
          injector.injectActivity(
              UnsafeCasts.<MultipleInvoiceItemSelectionActivity>unsafeCast(this));
      }
    }

    private void initSavedStateHolder() {
      // When the application does not implement GeneratedComponentManager, the holder stays null;
      // onDestroy checks for that before clearing.
      if (getApplication() instanceof GeneratedComponentManager) {
        savedStateHolder =
        componentManager()
          .getSavedStateHandleHolder();
        // An invalid holder is given the default view-model creation extras before it is used.
        if (savedStateHolder.isInvalid()) {
          savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
        }
      }
    }

    @Override
    public final Object generatedComponent() {
      return componentManager().generatedComponent();
    }

    @Override
    public final ActivityComponentManager componentManager() {
      if (componentManagerInstance == null) {
        synchronized (componentLock) {
          if (componentManagerInstance == null) {
            componentManagerInstance = createComponentManager();
          }
        }
      }
      return componentManagerInstance;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory with Hilt's activity factory, so view models can receive
        // injected dependencies.
        return DefaultViewModelFactories.getActivityFactory(
            this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      initSavedStateHolder();
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
      if (savedStateHolder != null) {
        savedStateHolder.clear();
      }
    }
}
