/*
 * Dagger Factory with no dependencies that returns the PriceListService created by
 * AppModule.INSTANCE.provideRecommendationBiz.
 */
package app.di.factory;

import app.service.PriceListService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ConfigFactory implements Factory<PriceListService> {
  /**
   * Delegates to the static method each time, so single-instance behaviour is not provided by this
   * class.
   */
  @Override
  public PriceListService get() {
    return provideConfig();
  }

  public static PriceListService provideConfig() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRecommendationBiz());
  }
}
