/*
 * Puts true into Hilt's view model key set under ProductExpDateViewModel's lazy class key, in the
 * activity-retained component, so Hilt's view model factory accepts that view model.
 */
package com.sg.norsalor.refactor.presentation.product_exp_date;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn({ActivityRetainedComponent.class})
public final class MedicalProductsExpirationDatesViewModelMapModule {
   @Provides
   @IntoMap
   @LazyClassKey(ProductExpDateViewModel.class)
   @HiltViewModelMap.KeySet
   public static boolean provideViewModelEnabled() {
      return true;
   }
}
