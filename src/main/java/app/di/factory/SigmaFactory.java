/*
 * Dagger Factory with no dependencies that returns the SummaryRepository made by
 * AppModule.INSTANCE.provideOrderBiz; ContextBoundFactory takes this type as a dependency.
 */
package app.di.factory;

import app.service.SummaryRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SigmaFactory implements Factory<SummaryRepository> {
  @Override
  public SummaryRepository get() {
    return provideSigma();
  }

  public static SummaryRepository provideSigma() {
    // A null return triggers NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOrderBiz());
  }
}
