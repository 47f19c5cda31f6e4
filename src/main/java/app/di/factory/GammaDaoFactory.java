/*
 * Dagger Factory yielding the ForcedProductPlanDao produced by
 * DatabaseModule.INSTANCE.provideForcedProductPlanDao from an AppDatabase; TauFactory takes this
 * type as its seventh dependency.
 */
package app.di.factory;

import app.db.dao.ForcedProductPlanDao;

import com.sg.norsalor.refactor.local.AppDatabase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class GammaDaoFactory implements Factory<ForcedProductPlanDao> {
  private final Provider<AppDatabase> arg0Provider;

  public GammaDaoFactory(Provider<AppDatabase> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public ForcedProductPlanDao get() {
    // No caching here: each call reads the database provider and runs the module method again.
    return provideGammaDao(arg0Provider.get());
  }

  public static ForcedProductPlanDao provideGammaDao(AppDatabase arg0) {
    // Rejects a null DAO with NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideForcedProductPlanDao(arg0));
  }
}
