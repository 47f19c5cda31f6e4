/*
 * Dagger module installed in the view model component; as shown it declares no bindings.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

@InstallIn(ViewModelComponent.class)
@Module
public abstract class OfflineCalculationViewModelModule {
}
