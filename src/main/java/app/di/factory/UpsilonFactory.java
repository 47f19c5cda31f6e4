/*
 * Dagger Factory that creates the PolicyInterpretationService from a PolicyInterpretationDao and a
 * TransactionManager via AppModule.INSTANCE.providePolicyInterpretationBiz. The DAO is the type
 * ApiServiceFactory supplies and the TransactionManager the type ClockFactory supplies, so this
 * binding sits on top of both chains.
 */
package app.di.factory;

import app.service.PolicyInterpretationService;
import policy.interpretation.PolicyInterpretationDao;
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
public final class UpsilonFactory implements Factory<PolicyInterpretationService> {
  private final Provider<PolicyInterpretationDao> arg0Provider;

  private final Provider<TransactionManager> arg1Provider;

  public UpsilonFactory(Provider<PolicyInterpretationDao> arg0Provider,
      Provider<TransactionManager> arg1Provider) {
    this.arg0Provider = arg0Provider;
    this.arg1Provider = arg1Provider;
  }

  @Override
  public PolicyInterpretationService get() {
    // Reads the DAO provider before the TransactionManager provider on every call; a null module
    // result throws.
    return provideUpsilon(arg0Provider.get(), arg1Provider.get());
  }

  public static PolicyInterpretationService provideUpsilon(PolicyInterpretationDao arg0,
      TransactionManager arg1) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePolicyInterpretationBiz(arg0, arg1));
  }
}
