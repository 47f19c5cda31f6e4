/*
 * Empty Dagger module installed in Hilt's ViewModelComponent; it declares no bindings.
 */
package com.sg.norsalor.refactor.presentation.filter_sort;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

@dagger.Module
@InstallIn(ViewModelComponent.class)
public abstract class FilterSortViewModelModule {
}
