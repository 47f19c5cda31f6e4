/*
 * Lets code fetch four application-scoped services from the singleton component through Hilt's
 * entry-point accessors, receiving the same instances that AppModule provides.
 */
package app.di.factory

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface BizEntryPoint {
    fun getRegistryBiz(): app.service.SettingsService
    fun getProductBiz(): app.service.SalesService
    fun getPolicyInterpretationBiz(): app.service.PolicyInterpretationService
    fun getProductSpecificationBiz(): app.service.SalesPlanningService
}
