/*
 * Dagger Factory with no dependencies that returns the StockService built by
 * AppModule.INSTANCE.provideBasicBiz.
 */
package app.di.factory;

import app.service.StockService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class LambdaFactory implements Factory<StockService> {
  @Override
  public StockService get() {
    return provideLambda();
  }

  public static StockService provideLambda() {
    // Throws when the module yields null; nothing is cached between calls.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBasicBiz());
  }
}
