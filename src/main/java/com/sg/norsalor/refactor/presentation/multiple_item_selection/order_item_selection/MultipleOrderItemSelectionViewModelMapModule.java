/*
 * Puts true into Hilt's view model key set under MultipleItemSelectionViewModel's lazy class key,
 * in the activity-retained component, so Hilt's view model factory will create that view model for
 * this screen.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn({ActivityRetainedComponent.class})
public final class MultipleOrderItemSelectionViewModelMapModule {
   @Provides
   @IntoMap
   @LazyClassKey(MultipleItemSelectionViewModel.class)
   @HiltViewModelMap.KeySet
   public static boolean provideViewModelEnabled() {
      return true;
   }
}
