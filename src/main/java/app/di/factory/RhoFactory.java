/*
 * Dagger Factory with no dependencies returning the TourItemService produced by
 * AppModule.INSTANCE.provideExtraPresenceDurationBiz.
 */
package app.di.factory;

import app.service.TourItemService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RhoFactory implements Factory<TourItemService> {
  @Override
  public TourItemService get() {
    return provideRho();
  }

  public static TourItemService provideRho() {
    // Called anew on each get(); throws rather than handing null to callers.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideExtraPresenceDurationBiz());
  }
}
