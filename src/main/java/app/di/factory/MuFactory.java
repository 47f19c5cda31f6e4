/*
 * Dagger Factory that creates the DataDao by passing an SqliteAccessor to
 * AppModule.INSTANCE.provideBasicDao; ApiServiceFactory takes this DataDao type as its fourth
 * dependency.
 */
package app.di.factory;

import app.base.SqliteAccessor;
import app.dao3.DataDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class MuFactory implements Factory<DataDao> {
  private final Provider<SqliteAccessor> arg0Provider;

  public MuFactory(Provider<SqliteAccessor> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public DataDao get() {
    // Resolves the SqliteAccessor on each call; a null result from the module is rejected with
    // NullPointerException.
    return provideMu(arg0Provider.get());
  }

  public static DataDao provideMu(SqliteAccessor arg0) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBasicDao(arg0));
  }
}
