/*
 * Registers OfflineCalculationViewModel in Hilt's view model key set for the activity-retained
 * component, which lets Hilt's view model factory create that class.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn(ActivityRetainedComponent.class)
public final class ViewModelKeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(OfflineCalculationViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide_OfflineCalculationViewModel_Enabled() {
        // Only the key's presence matters; the value is fixed at true.
        return true;
    }
}
