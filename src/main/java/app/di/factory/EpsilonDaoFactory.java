/*
 * Dagger Factory that obtains the ForcedProductPlanItemDao from an AppDatabase through
 * DatabaseModule.INSTANCE.provideForcedProductPlanItemDao. The same type is the eighth parameter
 * of TauFactory's SalesPlanningService construction.
 */
package app.di.factory;

import app.db.dao.ForcedProductPlanItemDao;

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
public final class EpsilonDaoFactory implements Factory<ForcedProductPlanItemDao> {
  private final Provider<AppDatabase> arg0Provider;

  public EpsilonDaoFactory(Provider<AppDatabase> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public ForcedProductPlanItemDao get() {
    // Asks the provider for the database on every call, then delegates to the static method, which
    // rejects a null DAO.
    return provideEpsilonDao(arg0Provider.get());
  }

  public static ForcedProductPlanItemDao provideEpsilonDao(AppDatabase arg0) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideForcedProductPlanItemDao(arg0));
  }
}
