/*
 * Dagger Factory supplying a FavoriteProductDao by handing an AppDatabase to
 * DatabaseModule.INSTANCE.provideAccountDao. get() resolves the database from its provider on each
 * call and delegates to the static method, which can also be called directly without a factory
 * instance.
 */
package app.di.factory;

import app.db.dao.FavoriteProductDao;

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
public final class AlphaDaoFactory implements Factory<FavoriteProductDao> {
  private final Provider<AppDatabase> arg0Provider;

  public AlphaDaoFactory(Provider<AppDatabase> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public FavoriteProductDao get() {
    return provideAlphaDao(arg0Provider.get());
  }

  public static FavoriteProductDao provideAlphaDao(AppDatabase arg0) {
    // Fails with NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAccountDao(arg0));
  }
}
