/*
 * Declares an empty Hilt module in the activity component that contributes no bindings.
 */
package app.di.factory

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

@Module
@InstallIn(ActivityComponent::class)
abstract class ActivityModule {
}
