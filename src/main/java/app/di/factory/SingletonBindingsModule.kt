/*
 * Declares an empty Hilt binding interface in the singleton component that adds no bindings.
 */
package app.di.factory

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
interface SingletonBindingsModule {
}
