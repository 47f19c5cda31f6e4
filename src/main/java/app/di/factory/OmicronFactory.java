/*
 * Dagger Factory that builds the CustomerDao from an SqliteAccessor via
 * AppModule.INSTANCE.provideCustomerDao; ApiServiceFactory takes this CustomerDao type as its
 * third dependency.
 */
package app.di.factory;

import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class OmicronFactory implements Factory<CustomerDao> {
  private final Provider<SqliteAccessor> arg0Provider;

  public OmicronFactory(Provider<SqliteAccessor> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public CustomerDao get() {
    // Reads the accessor provider every time and delegates to the static method, which rejects
    // null.
    return provideOmicron(arg0Provider.get());
  }

  public static CustomerDao provideOmicron(SqliteAccessor arg0) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCustomerDao(arg0));
  }
}
