/*
 * Dagger Factory with no dependencies that yields the TransactionManager built by
 * AppModule.INSTANCE.provideTransactionManager.
 */
package app.di.factory;

import transaction.TransactionManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ClockFactory implements Factory<TransactionManager> {
  @Override
  public TransactionManager get() {
    return provideClock();
  }

  public static TransactionManager provideClock() {
    // Throws NullPointerException when the module returns null; a new call is made on each get()
    // and nothing is cached.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTransactionManager());
  }
}
