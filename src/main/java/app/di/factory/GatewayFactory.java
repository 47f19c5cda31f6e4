/*
 * Dagger Factory with no dependencies that returns the SalesService created by
 * AppModule.INSTANCE.provideProductBiz.
 */
package app.di.factory;

import app.service.SalesService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class GatewayFactory implements Factory<SalesService> {
  @Override
  public SalesService get() {
    return provideGateway();
  }

  public static SalesService provideGateway() {
    // Throws if the module returns null; runs again on every get() call.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProductBiz());
  }
}
