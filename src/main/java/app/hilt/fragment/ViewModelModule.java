/*
 * Hilt module installed in the view-model component that contributes no bindings.
 */
package app.hilt.fragment;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

@Module
@InstallIn({ViewModelComponent.class})
public abstract class ViewModelModule {
}
