/*
 * Dagger Factory that derives the MedicalSpecificationDao from an AppDatabase through
 * DatabaseModule.INSTANCE.provideMedicalSpecificationDao; TauFactory takes this type as its first
 * dependency.
 */
package app.di.factory;

import app.db.dao.MedicalSpecificationDao;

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
public final class ZetaDaoFactory implements Factory<MedicalSpecificationDao> {
  private final Provider<AppDatabase> arg0Provider;

  public ZetaDaoFactory(Provider<AppDatabase> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public MedicalSpecificationDao get() {
    // Resolves the database on every call rather than holding one.
    return provideZetaDao(arg0Provider.get());
  }

  public static MedicalSpecificationDao provideZetaDao(AppDatabase arg0) {
    // A null DAO from the module raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMedicalSpecificationDao(arg0));
  }
}
