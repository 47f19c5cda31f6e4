/*
 * Dagger Factory with no dependencies that supplies the ReportService2 created by
 * AppModule.INSTANCE.provideCategoryBiz.
 */
package app.di.factory;

import app.service.ReportService2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NuFactory implements Factory<ReportService2> {
  @Override
  public ReportService2 get() {
    return provideNu();
  }

  public static ReportService2 provideNu() {
    // Invoked afresh per get(); a null return becomes NullPointerException rather than an injected
    // null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCategoryBiz());
  }
}
