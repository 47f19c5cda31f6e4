/*
 * Declares the storage operations behind sales planning. These include bulk maintenance (clear,
 * flush, refresh, delete expired) and suspend loaders for suppliers, physical shapes, intervals,
 * product details and forced plans. The rest covers code and key to id mappings, saves that return
 * the new ids, and per-sales-office updates. Many members declare BusinessException, but Kotlin
 * does not make callers handle it.
 */
package app.service

import app.entity.SourceType
import app.model4.ForcedProductPlanData
import app.model4.ForcedProductPlanItemData
import app.model4.MedicalSpecificationData
import app.model4.PhysicalShapeLookupData
import app.model4.ProductExpirationCriticalIntervalData
import app.model4.ProductExpirationDateData
import app.model4.SupplierData
import com.sg.norsalor.business.exception.BusinessException

interface SalesPlanningService : BaseService {

    @Throws(BusinessException::class) fun clearAll()
    @Throws(BusinessException::class) fun flushPending()
    @Throws(BusinessException::class) fun refreshCache()
    @Throws(BusinessException::class) fun deleteExpired()

    /**
     * Every suspend member here must be called from a coroutine.
     */
    @Throws(BusinessException::class) suspend fun hasPendingChanges(): Boolean
    @Throws(BusinessException::class) suspend fun loadSupplierData(): List<SupplierData>
    @Throws(BusinessException::class) suspend fun loadPhysicalShapes(): List<PhysicalShapeLookupData>
    suspend fun loadIntervals(): List<ProductExpirationCriticalIntervalData>
    /**
     * Plant and store may be null, while the sales office id is required.
     */
    suspend fun isSalesOfficeCovered(salesOfficeId: Long, plantId: Long?, storeId: Long?): Boolean
    @Throws(BusinessException::class) suspend fun loadProductDetail(productId: Long): MedicalSpecificationData?
    suspend fun loadForcedProductPlan(productId: Long?): ForcedProductPlanData?

    @Throws(BusinessException::class) fun mapCodesToIds(codes: List<Int>): Map<Int, Long>
    /**
     * Maps each server key to its local id.
     */
    @Throws(BusinessException::class) fun mapSrvPksToIds(srvPks: List<Long>): Map<Long, Long>

    @Throws(BusinessException::class) fun collectPhysicalShapeIds(physicalShapeLookupDataList: List<PhysicalShapeLookupData>): List<Long>

    @Throws(BusinessException::class) fun replaceSourceForSalesOffice(source: SourceType, salesOfficeId: Long)

    /**
     * Returns the stored ids, one list entry per saved record.
     */
    @Throws(BusinessException::class) fun saveSupplierDataIds(supplierDataList: List<SupplierData>): List<Long>
    fun saveForcedProductPlan(forcedProductPlanData: ForcedProductPlanData): Long
    @Throws(BusinessException::class) fun saveMedicalSpecifications(medicalSpecificationDataList: List<MedicalSpecificationData>): List<Long>
    /**
     * Takes the id of the plan the items belong to, for example the Long returned by
     * saveForcedProductPlan.
     */
    fun saveForcedPlanItems(forcedProductPlanItemData: List<ForcedProductPlanItemData>, forcedProductPlanId: Long): List<Long>
    @Throws(BusinessException::class) fun saveIntervals(intervals: List<ProductExpirationCriticalIntervalData>)

    /**
     * Accepts any Iterable of expiry data, all tagged with the single given SourceType.
     */
    @Throws(BusinessException::class) fun updateExpiryDates(productStorePlantToExpDate: Iterable<ProductExpirationDateData>, source: SourceType)
    @Throws(BusinessException::class) fun assignBroker(salesOfficeId: Long, brokerId: Long)
}
