/*
 * Hooks this activity base into Hilt dependency injection. The constructor registers a
 * context-available listener, and that listener injects the activity once, as a
 * TourItemOperationActivity, through the component held by a lazily created
 * ActivityComponentManager. onCreate then takes the SavedStateHandleHolder from that same manager
 * and fills in the default view-model creation extras when the holder is invalid. onDestroy clears
 * the holder. The default view-model factory is routed through Hilt so injected view models can be
 * created for this activity.
 */
package com.sg.norsalor.ui.tour.touritem;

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

abstract class TourItemHiltActivity extends BaseActivity implements GeneratedComponentManagerHolder {


    /**
     * Volatile so that the double-checked lock in componentManager publishes a fully built manager
     * to other threads.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private SavedStateHandleHolder savedStateHandleHolder;

    TourItemHiltActivity() {
        // Registering in the constructor means inject runs when the superclass dispatches context
        // availability during onCreate, before any code a subclass places after its super.onCreate
        // call.
        registerInjectionListener();
    }

    private void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    private void initSavedStateHandle() {
        // The holder is only set up when the application itself implements
        // GeneratedComponentManager; otherwise savedStateHandleHolder stays null.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    /**
     * @return The componentManager for this context. This must be the same {@link
     * ActivityComponentManager} object every time, for every call.
     */
    @Override
    public final ActivityComponentManager componentManager() {
        // The unlocked read skips the lock once the manager exists. The second check under the
        // lock stops two threads from each creating one, so every call returns the same object.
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
     * Creates the {@link ActivityComponentManager} instance for this activity.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    private boolean injected = false;

    /**
     * Hilt implementation for injecting Hilt activities.
     */
    protected void inject() {
        // The flag stops a second context-available callback from injecting the same instance
        // twice.
        if (!injected) {
            injected = true;
            ((TourItemOperationActivityInjector) (generatedComponent())).injectActivity(UnsafeCasts.<TourItemOperationActivity>unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, by which point injection has happened and the default
        // creation extras can be read.
        initSavedStateHandle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the application is not a GeneratedComponentManager, because
        // initSavedStateHandle never assigned it.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
