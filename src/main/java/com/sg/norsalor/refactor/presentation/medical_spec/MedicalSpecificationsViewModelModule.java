/*
 * Declares an empty module in the view model component that adds no bindings.
 */
package com.sg.norsalor.refactor.presentation.medical_spec;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

@Module
@InstallIn({ViewModelComponent.class})
public abstract class MedicalSpecificationsViewModelModule {
}
