package app.di.factory

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.scopes.ActivityScoped

import app.inventory2.DrataNoOrderService
import app.sales.sync.OrderSubmitter
import app.sales.sync.DrataNoSyncService
import app.session.ServiceLocator

/**
 * Dagger Module for providing objects related to the Order feature.
 * All provided dependencies are scoped to [ActivityComponent] to ensure they are
 * tied to the lifecycle of the specific Activity that uses them.
 */
@Module
@InstallIn(ActivityComponent::class)
class OrderModule {
    /**
     * Provides the Data Access Object (DAO) for Orders.
     * The lifetime of this object is tied to the [ActivityComponent].
     */
    @Provides
    @ActivityScoped
    fun provideOrderDataAccess(
        @ApplicationContext context: Context,
        orderBiz: app.service.SummaryRepository
    ): DrataNoSyncService {
        // The communication service comes from ServiceLocator instead of the Hilt graph.
        return DrataNoOrderService(ServiceLocator.getCommunicationService(), context, orderBiz)
    }

    /**
     * Provides the main business logic service for handling Orders.
     * It depends on the OrderDataAccess provided above.
     */
    @Provides
    @ActivityScoped
    fun provideOrderService(orderDataAccess: DrataNoSyncService): OrderSubmitter {
        // Scoped to the activity, so it shares the single DrataNoSyncService built above.
        return OrderSubmitter(orderDataAccess)
    }
}
