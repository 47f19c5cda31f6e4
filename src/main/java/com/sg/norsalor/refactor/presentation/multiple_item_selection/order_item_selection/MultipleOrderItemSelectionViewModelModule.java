package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

/**
 * Empty module placed in the view model component for the order item selection screen.
 */
@Module
@InstallIn({ViewModelComponent.class})
public abstract class MultipleOrderItemSelectionViewModelModule {
}
