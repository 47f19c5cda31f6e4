/*
 * Declares an empty Hilt module in the ViewModel component that adds no bindings.
 */
package app.di.factory

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
interface ViewModelModule {
}
