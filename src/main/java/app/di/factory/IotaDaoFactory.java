/*
 * Dagger Factory that derives the ProductExpdateDao from an AppDatabase via
 * DatabaseModule.INSTANCE.provideProductToExpDao; TauFactory takes this type as its fourth
 * dependency.
 */
package app.di.factory;

import app.db.dao.ProductExpdateDao;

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
public final class IotaDaoFactory implements Factory<ProductExpdateDao> {
  private final Provider<AppDatabase> arg0Provider;

  public IotaDaoFactory(Provider<AppDatabase> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public ProductExpdateDao get() {
    // Reads the database provider on each call and delegates to the static method.
    return provideIotaDao(arg0Provider.get());
  }

  public static ProductExpdateDao provideIotaDao(AppDatabase arg0) {
    // A null DAO from the module causes NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideProductToExpDao(arg0));
  }
}
