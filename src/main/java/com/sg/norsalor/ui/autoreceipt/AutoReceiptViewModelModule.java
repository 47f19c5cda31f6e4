/*
 * Declares an empty Hilt module installed in the view-model component.
 */
package com.sg.norsalor.ui.autoreceipt;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

@dagger.Module
@InstallIn(ViewModelComponent.class)
public abstract class AutoReceiptViewModelModule {
}
