/*
 * Injects OfflineCalculationActivity's dependencies and supplies its view models through Hilt. The
 * constructor registers a context listener, so injectOnce runs as soon as the activity has a
 * context. injectOnce fetches the activity component lazily through componentManager and calls the
 * injector entry point on it. onCreate then binds the saved-state holder from that same component
 * manager, and onDestroy clears it. The view model factory wraps the default one so Hilt view
 * models can be built with the saved-state extras.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation;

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

public abstract class Hilt_OfflineCalculationActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so the double-checked lock in componentManager sees a fully built manager without
     * locking on every call.
     */
    private volatile ActivityComponentManager activityComponentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Guards injectOnce so a second context callback does not inject the fields again.
     */
    private boolean injectionDone = false;
    private SavedStateHandleHolder savedStateHandleHolder;

    Hilt_OfflineCalculationActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_OfflineCalculationActivity.this.injectOnce();
            }
        });
    }

    private void initSavedStateHandle() {
        // Only applications that expose a component manager have a holder to fetch; otherwise the
        // field stays null and onDestroy skips it.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder orCreateHolder = componentManager().getSavedStateHandleHolder();
            this.savedStateHandleHolder = orCreateHolder;
            // An invalid holder has no extras yet, so it gets this activity's default creation
            // extras.
            if (orCreateHolder.isInvalid()) {
                this.savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final ActivityComponentManager componentManager() {
        if (this.activityComponentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.activityComponentManager == null) {
                    this.activityComponentManager = createComponentManager();
                }
            }
        }
        return this.activityComponentManager;
    }

    /**
     * Called at most once, under componentManagerLock; a subclass may return a different manager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
        SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    protected void injectOnce() {
        if (!this.injectionDone) {
            this.injectionDone = true;
            ((OfflineCalculationActivityInjector) generatedComponent()).injectActivity((OfflineCalculationActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
