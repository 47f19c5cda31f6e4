/*
 * Dagger Factory that creates the SqliteAccessor from a TransactionManager through
 * AppModule.INSTANCE.provideDataSource. This accessor type is itself the input of MuFactory,
 * OmicronFactory, RepositoryFactory and ApiServiceFactory.
 */
package app.di.factory;

import app.base.SqliteAccessor;
import transaction.TransactionManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PiFactory implements Factory<SqliteAccessor> {
  private final Provider<TransactionManager> arg0Provider;

  public PiFactory(Provider<TransactionManager> arg0Provider) {
    this.arg0Provider = arg0Provider;
  }

  @Override
  public SqliteAccessor get() {
    return providePi(arg0Provider.get());
  }

  public static SqliteAccessor providePi(TransactionManager arg0) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDataSource(arg0));
  }
}
