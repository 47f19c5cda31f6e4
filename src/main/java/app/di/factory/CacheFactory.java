/*
 * Dagger Factory with no dependencies that returns the DocumentService2 produced by
 * AppModule.INSTANCE.provideTourBiz, rejecting a null result.
 */
package app.di.factory;

import app.service.DocumentService2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CacheFactory implements Factory<DocumentService2> {
  /**
   * Runs the module method anew on every call; no instance is cached here.
   */
  @Override
  public DocumentService2 get() {
    return provideCache();
  }

  public static DocumentService2 provideCache() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTourBiz());
  }
}
