/*
 * Wires Hilt injection into the order activity. The constructor registers a context-available
 * listener, and when it fires injectOnContextAvailable takes the activity component from
 * componentManager, casts it to OrderActivityEntryPoint and injects this object as an
 * OrderActivity, once per instance. The component manager is created lazily under double-checked
 * locking and is shared by generatedComponent and the saved-state setup. onCreate links a
 * SavedStateHandleHolder after the superclass call, and onDestroy clears it. ViewModels made
 * through the default factory go through Hilt's activity factory, which wraps the superclass
 * default.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModelProvider;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class InjectableOrderActivity
        extends DrataNoActivity
        implements GeneratedComponentManagerHolder {

    /**
     * volatile so that the unlocked first null check in componentManager sees a fully built
     * manager that another thread published.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object
            componentManagerLockObject =
            new Object();
    private
    SavedStateHandleHolder savedStateHandleHolder;
    /**
     * Guards against a second injection if the listener is dispatched again for the same instance.
     */
    private boolean injected = false;

    InjectableOrderActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {

                injectOnContextAvailable();
            }
        });
    }

    private void initSavedStateHandle() {
        // Without an application that is a GeneratedComponentManager the holder stays null, which
        // is why onDestroy checks for null.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder
                    = componentManager().getSavedStateHandleHolder();
            // Extras are supplied only when isInvalid reports true, so a holder that is already
            // valid keeps what it has.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final ActivityComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLockObject) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {
        return new
                ActivityComponentManager(this);
    }

    protected void injectOnContextAvailable() {
        if (!injected) {
            injected = true;
            ((OrderActivityEntryPoint) generatedComponent()).injectActivity(
                    ((OrderActivity) UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    public final
    Object
    generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle
                                    savedInstanceState) {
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
