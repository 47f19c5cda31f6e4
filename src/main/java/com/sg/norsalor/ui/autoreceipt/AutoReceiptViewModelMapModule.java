/*
 * Adds AutoReceiptViewModel's class key, resolved lazily, to Hilt's view-model key set in the
 * activity-retained component, with true as that map entry's value.
 */
package com.sg.norsalor.ui.autoreceipt;

import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn(ActivityRetainedComponent.class)
public final class AutoReceiptViewModelMapModule {
  @Provides
  @IntoMap
  @LazyClassKey(AutoReceiptViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provideEnabled() {
    return true;
  }
}
