/*
 * Dagger Factory that assembles a PolicyInterpretationDao from four dependencies, an
 * SqliteAccessor, a ProductRepository, a CustomerDao and a DataDao, passed to
 * AppModule.INSTANCE.providePolicyInterpretationDao. Each get() call asks every provider for its
 * value and calls the module again; the singleton scope in @ScopeMetadata is not applied by this
 * class.
 */
package app.di.factory;

import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.data.ProductRepository;
import app.dao3.DataDao;
import policy.interpretation.PolicyInterpretationDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ApiServiceFactory implements Factory<PolicyInterpretationDao> {
  private final Provider<SqliteAccessor> arg0Provider;

  private final Provider<ProductRepository> arg1Provider;

  private final Provider<CustomerDao> arg2Provider;

  private final Provider<DataDao> arg3Provider;

  public ApiServiceFactory(Provider<SqliteAccessor> arg0Provider,
      Provider<ProductRepository> arg1Provider, Provider<CustomerDao> arg2Provider,
      Provider<DataDao> arg3Provider) {
    this.arg0Provider = arg0Provider;
    this.arg1Provider = arg1Provider;
    this.arg2Provider = arg2Provider;
    this.arg3Provider = arg3Provider;
  }

  @Override
  public PolicyInterpretationDao get() {
    // Providers are queried left to right, arg0 first, so a failure in an earlier dependency stops
    // the later ones from being built.
    return provideApiService(arg0Provider.get(), arg1Provider.get(), arg2Provider.get(), arg3Provider.get());
  }

  public static PolicyInterpretationDao provideApiService(SqliteAccessor arg0,
      ProductRepository arg1, CustomerDao arg2, DataDao arg3) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePolicyInterpretationDao(arg0, arg1, arg2, arg3));
  }
}
