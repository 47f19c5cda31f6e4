/*
 * Gives MultipleOrderItemSelectionActivity its Dagger Hilt wiring. The constructor registers a
 * listener, so once the activity's context is available the activity is injected through the
 * MultipleOrderComponent held by the component manager. componentManager creates the
 * ActivityComponentManager lazily and at most once per instance. The default ViewModel factory is
 * wrapped so Hilt can supply the activity's view models.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.order;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.sg.norsalor.ui.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MultipleOrderItemSelectionActivity extends BaseActivity
        implements GeneratedComponentManagerHolder {
    /**
     * Volatile is needed for the double-checked locking below, so another thread never sees a
     * half-built manager.
     */
    private volatile ActivityComponentManager activityComponentManager;
    private final Object componentLock = new Object();
    /**
     * Guards injectActivity so members are injected only once, even if the context listener fires
     * more than once.
     */
    private boolean injected = false;

    /**
     * The listener is added here, before any lifecycle callback, so injection happens when the
     * context becomes available and before the subclass's onCreate body runs.
     */
    Hilt_MultipleOrderItemSelectionActivity() {
        registerContextListener();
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

    @Override
    public final ActivityComponentManager componentManager() {
        if (activityComponentManager == null) {
            synchronized (componentLock) {
                // Checked again inside the lock because another thread may have created the
                // manager between the first check and acquiring the lock.
                if (activityComponentManager == null) {
                    activityComponentManager = createComponentManager();
                }
            }
        }
        return activityComponentManager;
    }

    /**
     * Protected so a subclass can supply a different manager; it is called only from
     * componentManager, under the lock.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void injectActivity() {
        if (!injected) {
            // The flag is set before injecting, so a re-entrant call cannot inject twice.
            injected = true;
            ((MultipleOrderComponent) generatedComponent())
                    .injectMultipleOrderItemSelectionActivity((MultipleOrderItemSelectionActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory uses the superclass factory as its fallback.
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }
}
