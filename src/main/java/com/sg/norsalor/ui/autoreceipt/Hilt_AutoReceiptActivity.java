/*
 * Abstract BaseActivity subclass that adds Hilt field injection for AutoReceiptActivity. The
 * constructor registers a context-available listener, so inject runs when the activity's context
 * appears and fills fields through the entry point taken from the lazily built component manager.
 * onCreate then takes the saved-state holder from that manager and gives it view-model creation
 * extras if it is invalid, and onDestroy clears it. The default view-model factory is wrapped so
 * Hilt can build its registered view models.
 */
package com.sg.norsalor.ui.autoreceipt;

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

public abstract class Hilt_AutoReceiptActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Built on first use by componentManager; volatile so the double-checked lock publishes a
     * fully built manager to other threads.
     */
    private volatile ActivityComponentManager componentManagerInstance;

    private final Object componentLock = new Object();

    /**
     * Guards inject so the entry point is called at most once per activity instance, even if the
     * listener fires again.
     */
    private boolean injected = false;

    /**
     * Stays null when the application is not a GeneratedComponentManager, which is why onDestroy
     * checks it before clearing.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    Hilt_AutoReceiptActivity() {
        registerContextListener();
    }

    private void initSavedStateHandle() {
        // Only an application that hosts the component manager can supply the holder; otherwise no
        // saved-state setup happens.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // An invalid holder gets the activity's default creation extras so
            // SavedStateHandle-backed view models can be built.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // The unsynchronized read is the fast path; the second check inside the lock stops two
        // threads from each building a manager.
        if (componentManagerInstance == null) {
            synchronized(componentLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = createComponentManager();
                }
            }
        }
        return componentManagerInstance;
    }

    /**
     * Overridable factory for the manager; the lock in componentManager makes it run at most once
     * per instance.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((AutoReceiptActivityEntryPoint) generatedComponent()).injectActivity(UnsafeCasts.<AutoReceiptActivity>unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so view models in Hilt's key set are built by Hilt and
        // others fall back to the delegate.
        return DefaultViewModelFactories.getActivityFactory(
                /* activity= */ this,
                /* delegate= */ super.getDefaultViewModelProviderFactory());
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
