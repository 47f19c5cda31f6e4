/*
 * Dagger Factory that returns the ProductRepository built by AppModule.INSTANCE.provideProductDao
 * from an SqliteAccessor; both ApiServiceFactory and TauFactory take this repository type as a
 * dependency.
 */
package app.di.factory;

import app.base.SqliteAccessor;
import app.data.ProductRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RepositoryFactory implements Factory<ProductRepository> {
  private final Provider<SqliteAccessor> arg0Provider;

  public RepositoryFactory(Provider<SqliteAccessor> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public ProductRepository get() {
    // Each call resolves the accessor again and re-runs the module method; null results are
    // rejected.
    return provideRepository(arg0Provider.get());
  }

  public static ProductRepository provideRepository(SqliteAccessor arg0) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProductDao(arg0));
  }
}
