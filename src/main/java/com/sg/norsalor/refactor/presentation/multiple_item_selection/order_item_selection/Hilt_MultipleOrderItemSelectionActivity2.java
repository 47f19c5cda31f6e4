/*
 * Base class that injects MultipleOrderItemSelectionActivity2 and manages its saved-state support.
 * The constructor registers a context-available listener that calls inject. inject lazily creates
 * one ActivityComponentManager, casts its component to MultipleOrderItemSelectionEntryPoint and
 * injects the concrete activity at most once. After super.onCreate, the SavedStateHandleHolder is
 * read from that manager, and onDestroy clears it; the default view model factory is wrapped by
 * Hilt's activity factory.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection;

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

public abstract class Hilt_MultipleOrderItemSelectionActivity2 extends BaseActivity implements GeneratedComponentManagerHolder {
   /**
    * Volatile so the unlocked first check in componentManager sees a fully constructed manager.
    */
   private volatile ActivityComponentManager componentManager;
   private final Object componentManagerLock = new Object();
   /**
    * Set before injecting so later context-available callbacks skip injection.
    */
   private boolean injected = false;
   /**
    * Remains null when the application is not a GeneratedComponentManager, so onDestroy checks it
    * first.
    */
   private SavedStateHandleHolder savedStateHandleHolder;

   Hilt_MultipleOrderItemSelectionActivity2() {
      this.registerContextListener();
   }

   private void registerContextListener() {
      this.addOnContextAvailableListener(new OnContextAvailableListener() {
         @Override
         public void onContextAvailable(Context context) {
            Hilt_MultipleOrderItemSelectionActivity2.this.inject();
         }
      });
   }

   private void initSavedStateHandle() {
      // Only an application holding a component manager gives a holder; otherwise nothing is set.
      if (this.getApplication() instanceof GeneratedComponentManager) {
         this.savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder();
         // An invalid holder lacks creation extras, so the activity's defaults are supplied.
         if (this.savedStateHandleHolder.isInvalid()) {
            this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
         }
      }
   }

   @Override
   public final ActivityComponentManager componentManager() {
      if (this.componentManager == null) {
         synchronized (this.componentManagerLock) {
            // Rechecks under the lock so concurrent callers share a single manager.
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }

   protected ActivityComponentManager createComponentManager() {
      return new ActivityComponentManager(this);
   }

   protected void inject() {
      if (!this.injected) {
         this.injected = true;
         ((MultipleOrderItemSelectionEntryPoint)this.generatedComponent()).inject((MultipleOrderItemSelectionActivity2)UnsafeCasts.unsafeCast(this));
      }

   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
   }

   @Override
   @CallSuper
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initSavedStateHandle();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (this.savedStateHandleHolder != null) {
         this.savedStateHandleHolder.clear();
      }

   }
}
