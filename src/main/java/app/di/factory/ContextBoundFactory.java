/*
 * Dagger Factory that creates a DrataNoSyncService by passing a Context and a SummaryRepository to
 * the provideOrderDataAccess method of a held OrderModule. The @QualifierMetadata names the
 * ApplicationContext qualifier, so the Context injected here is the application one rather than an
 * activity's.
 */
package app.di.factory;

import android.content.Context;

import app.sales.sync.DrataNoSyncService;
import app.service.SummaryRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.hilt.android.scopes.ActivityScoped")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ContextBoundFactory implements Factory<DrataNoSyncService> {
  private final OrderModule module;

  private final Provider<Context> arg0Provider;

  private final Provider<SummaryRepository> arg1Provider;

  public ContextBoundFactory(OrderModule module, Provider<Context> arg0Provider,
      Provider<SummaryRepository> arg1Provider) {
    this.module = module;
    this.arg0Provider = arg0Provider;
    this.arg1Provider = arg1Provider;
  }

  @Override
  public DrataNoSyncService get() {
    // Both providers are read on every call, Context before SummaryRepository, and the module then
    // builds a new result.
    return provideContextBound(module, arg0Provider.get(), arg1Provider.get());
  }

  public static DrataNoSyncService provideContextBound(OrderModule instance, Context arg0,
      SummaryRepository arg1) {
    return Preconditions.checkNotNullFromProvides(instance.provideOrderDataAccess(arg0, arg1));
  }
}
