/*
 * Dagger Factory that obtains the CriticalIntervalDao from an AppDatabase via
 * DatabaseModule.INSTANCE.provideExpDateCriticalIntervalDao; TauFactory takes this type as its
 * fifth dependency.
 */
package app.di.factory;

import app.db.dao.CriticalIntervalDao;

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
public final class ThetaDaoFactory implements Factory<CriticalIntervalDao> {
  private final Provider<AppDatabase> arg0Provider;

  public ThetaDaoFactory(Provider<AppDatabase> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public CriticalIntervalDao get() {
    // Fetches the database from its provider on each call and delegates to the static method.
    return provideThetaDao(arg0Provider.get());
  }

  public static CriticalIntervalDao provideThetaDao(AppDatabase arg0) {
    // Null from the module becomes NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideExpDateCriticalIntervalDao(arg0));
  }
}
