/*
 * Dagger Factory returning the PhysicalShapeDao that
 * DatabaseModule.INSTANCE.providePhysicalShapeLookupDao gets from an AppDatabase; TauFactory takes
 * this type as its third dependency.
 */
package app.di.factory;

import app.db.dao.PhysicalShapeDao;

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
public final class EtaDaoFactory implements Factory<PhysicalShapeDao> {
  private final Provider<AppDatabase> arg0Provider;

  public EtaDaoFactory(Provider<AppDatabase> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public PhysicalShapeDao get() {
    // Resolves the database afresh on each call.
    return provideEtaDao(arg0Provider.get());
  }

  public static PhysicalShapeDao provideEtaDao(AppDatabase arg0) {
    // A null from the module surfaces as NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePhysicalShapeLookupDao(arg0));
  }
}
