/*
 * Dagger Factory that builds an OrderSubmitter by passing a DrataNoSyncService to the
 * provideOrderService method of a held OrderModule instance. The activity scope recorded in
 * @ScopeMetadata is not applied in this class: every get() call fetches a fresh dependency and
 * runs the module method again.
 */
package app.di.factory;

import app.sales.sync.OrderSubmitter;
import app.sales.sync.DrataNoSyncService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.hilt.android.scopes.ActivityScoped")
@QualifierMetadata
@DaggerGenerated
public final class ActivityScopedFactory implements Factory<OrderSubmitter> {
  private final OrderModule module;

  private final Provider<DrataNoSyncService> arg0Provider;

  public ActivityScopedFactory(OrderModule module, Provider<DrataNoSyncService> arg0Provider) {
    this.module = module;
    this.arg0Provider = arg0Provider;
  }

  @Override
  public OrderSubmitter get() {
    return provideActivityScoped(module, arg0Provider.get());
  }

  public static OrderSubmitter provideActivityScoped(OrderModule instance, DrataNoSyncService arg0
      ) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideOrderService(arg0));
  }
}
