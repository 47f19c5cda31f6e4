/*
 * Dagger Factory that produces the SupplierDao from an AppDatabase through
 * DatabaseModule.INSTANCE.provideSupplierDao; TauFactory takes this type as its second dependency.
 */
package app.di.factory;

import app.db.dao.SupplierDao;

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
public final class KappaDaoFactory implements Factory<SupplierDao> {
  private final Provider<AppDatabase> arg0Provider;

  public KappaDaoFactory(Provider<AppDatabase> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public SupplierDao get() {
    // Each call fetches the database again and re-runs the module method.
    return provideKappaDao(arg0Provider.get());
  }

  public static SupplierDao provideKappaDao(AppDatabase arg0) {
    // Null from the module is turned into NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSupplierDao(arg0));
  }
}
