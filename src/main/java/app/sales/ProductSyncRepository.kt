/*
 * Implements SalesPlanningService over local DAOs for suppliers, physical shapes, medical
 * specifications, product expiry dates, critical intervals and forced product plans. Each method
 * maps between the model4 data classes and DAO entities and makes one or a few DAO calls. Any
 * SQLiteException is rethrown through toCreateException, toUpdateException, toRemoveException or
 * toFinderException, chosen by the kind of operation and given an entity label. Forced-plan reads
 * take the sales office and user ids from SessionManager on every call, so their results follow
 * the current session. Only isSalesOfficeCovered, getForcedProductPlanItem and loadIntervals
 * switch to Dispatchers.IO; every other method runs on the caller's thread.
 */
package app.sales

import android.database.sqlite.SQLiteException
import app.data.ProductRepository
import app.db.dao.CriticalIntervalDao
import app.db.dao.ForcedProductPlanDao
import app.db.dao.ForcedProductPlanItemDao
import app.db.dao.MedicalSpecificationDao
import app.db.dao.PhysicalShapeDao
import app.db.dao.ProductExpdateDao
import app.db.dao.SupplierDao
import app.entity.ProductExpDate
import app.entity.SourceType
import app.entity.toItemModel
import app.entity.toPlanModel
import app.model4.ForcedProductPlanData
import app.model4.ForcedProductPlanItemData
import app.model4.MedicalSpecificationData
import app.model4.PhysicalShapeLookupData
import app.model4.ProductExpirationCriticalIntervalData
import app.model4.ProductExpirationDateData
import app.model4.SupplierData
import app.model4.toCriticalInterval
import app.model4.toForcedProductPlanDto
import app.model4.toForcedProductPlanItemDto
import app.model4.toLookupData
import app.model4.toMedicalSpecificationDto
import app.model4.toSupplierModel
import app.service.SalesPlanningService
import app.util.SessionManager
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.dao.exception.FinderException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.format.toCreateException
import app.format.toFinderException
import app.format.toRemoveException
import app.format.toUpdateException

/**
 * Holds no state of its own beyond the injected DAOs. productDao is used only to fetch tracking
 * attachments for forced-plan items.
 */
class ProductSyncRepository(
    private val medicalSpecificationDao: MedicalSpecificationDao,
    private val supplierDao: SupplierDao,
    private val physicalShapeLookupDao: PhysicalShapeDao,
    private val productToExpDateInfDao: ProductExpdateDao,
    private val productDao: ProductRepository,
    private val expDateCriticalIntervalDao: CriticalIntervalDao,
    private val forcedProductPlanDao: ForcedProductPlanDao,
    private val forcedProductPlanItemDao: ForcedProductPlanItemDao,
) : SalesPlanningService {

    @Throws(BusinessException::class)
    override fun clearAll() {
        try {
            supplierDao.markAllDeleted()
        }
        catch (ex: SQLiteException) {
            // The failure goes through toUpdateException, which matches the marking call, rather
            // than through toRemoveException.
            throw ex.toUpdateException("تامین کننده")
        }
    }

    @Throws(BusinessException::class)
    override fun mapCodesToIds(codes: List<Int>): Map<Int, Long> {
        return try {
            // An empty codes list produces no chunks, so no DAO call is made and an empty map is
            // returned. With 1,200 codes the loop makes three calls, for 500, 500 and 200 codes.
            // putAll lets a later chunk overwrite a key already returned by an earlier one. The
            // map holds only the pairs the DAO returns.
            val result = LinkedHashMap<Int, Long>()
            // looked up in chunks of 500 codes
            for (chunk in codes.chunked(500)) {
                result.putAll(physicalShapeLookupDao.getIdsByCodes(chunk))
            }
            result
        }
        catch (ex: SQLiteException) {
            throw ex.toFinderException("شکل فیزیکی")
        }
    }

    @Throws(BusinessException::class)
    override fun mapSrvPksToIds(srvPks: List<Long>): Map<Long, Long> {
        return try {
            // Follows the same chunking as mapCodesToIds. For example, 501 server keys give two
            // DAO calls, for 500 keys and then 1. An empty list returns an empty map without
            // touching the database.
            val result = LinkedHashMap<Long, Long>()
            // looked up in chunks of 500 server keys
            for (chunk in srvPks.chunked(500)) {
                result.putAll(supplierDao.mapServerPksToIds(chunk))
            }
            result
        }
        catch (ex: SQLiteException) {
            throw ex.toFinderException("تامین کننده")
        }
    }

    @Throws(BusinessException::class)
    override fun collectPhysicalShapeIds(physicalShapeLookupDataList: List<PhysicalShapeLookupData>): List<Long> {
        return try {
            // Returns the id list exactly as the DAO's upsert gives it. The method only converts
            // each item with toLookupData first.
            physicalShapeLookupDao.upsertSuppliers(physicalShapeLookupDataList.map { it.toLookupData() })
        }
        catch (ex: SQLiteException) {
            throw ex.toCreateException("شکل فیزیکی")
        }
    }

    override suspend fun isSalesOfficeCovered(
        salesOfficeId: Long,
        plantId: Long?,
        storeId: Long?
    ): Boolean = withContext(Dispatchers.IO) {

        try {
            // The nullable plantId and storeId are passed through unchanged. How a null narrows or
            // widens the check is decided by the DAO query.
            productToExpDateInfDao.existsBySalesOffice(
                salesOfficeId = salesOfficeId,
                plantId = plantId,
                storeId = storeId
            )
        }
        catch (exception: SQLiteException) {
            throw exception.toFinderException("تاریخ انقضای محصول")
        }
    }

    @Throws(BusinessException::class)
    override fun replaceSourceForSalesOffice(source: SourceType, salesOfficeId: Long){
        try {
            // Only deletes rows that match both the source and the sales office; nothing is
            // inserted here. updateExpiryDates is the method that writes expiry rows.
            productToExpDateInfDao.deleteBySourceAndSalesOffice(source, salesOfficeId)
        }
        catch (exception: SQLiteException) {
            throw exception.toRemoveException("تاریخ انقضای محصول")
        }
    }

    @Throws(BusinessException::class)
    override fun saveSupplierDataIds(supplierDataList: List<SupplierData>): List<Long> {

        return try {
            supplierDao.upsertSuppliers(supplierDataList.map { it.toSupplierModel() })
        } catch (ex: SQLiteException) {
            throw ex.toCreateException("تامین کننده")
        }
    }

    @Throws(BusinessException::class)
    override fun flushPending() {

        try {
            medicalSpecificationDao.deleteAll()
        }
        catch (ex: SQLiteException) {
            throw ex.toRemoveException("اطلاعات تکمیلی محصولات دارویی")

        }
    }

    @Throws(BusinessException::class)
    override suspend fun hasPendingChanges(): Boolean {

        return try {
            // Both ids are read from the session at call time, so the check follows whichever
            // office and user are current.
            val salesOfficeId = SessionManager.getInstance().currentSalesOfficeId
            val brokerId = SessionManager.getInstance().currentUserId
            forcedProductPlanDao.existsForSalesOfficeAndBroker(salesOfficeId, brokerId)
        }
        catch (exception: SQLiteException) {
            throw exception.toFinderException("کالای تاکیدی")
        }
    }

    /**
     ✅ محصولات جدید اضافه می‌شوند
     ⏸️ محصولات موجود بدون تغییر باقی می‌مانند
     🚫 محصولات حذف نمی‌شوند
     */
    @Throws(BusinessException::class)
    override fun updateExpiryDates(
        productStorePlantToExpDate: Iterable<ProductExpirationDateData>,
        source: SourceType
    ) {
        try{
            // A set, so an identical row arriving in more than one place is upserted only once.
            // This relies on ProductExpDate equality, which includes every field.
            val result = mutableSetOf<ProductExpDate>()
            val incoming: List<ProductExpDate> = productStorePlantToExpDate.map { item ->
                val value = item.value
                val valueTitle = item.valueTitle
                ProductExpDate(
                    productId = item.productId,
                    slofId = item.salesOfficeId,
                    plantId = item.plantId,
                    storeId = item.storeId,
                    expiryDate = value,
                    valueTitle = valueTitle,
                    sourceType = source,
                )
            }

            // Grouping by the pair of product and sales office means the DAO is queried once per
            // pair, not once per incoming item. Empty input leads to an upsertAll call with an
            // empty set.
            val grouped = incoming.groupBy { it.productId to it.slofId }

            grouped.forEach { (key, group) ->
                val (productId, salesOfficeId) = key

                // Stored rows are copied with id 0 so that they can compare equal to incoming
                // rows, which are built without an id.
                val existing = productToExpDateInfDao
                    .getByProductAndSalesOffice(productId, salesOfficeId)
                    .map { it.copy(id = 0) } // ID را حذف می‌کنیم

                // Example: the incoming rows for product 7 and office 3 carry dates A and B, and A
                // is already stored; only B remains. Because equality also covers plant, store,
                // valueTitle and sourceType, the same date with a different source or title still
                // counts as new.
                val toInsert = group
                    .subtract(existing.toSet()) // فقط عناصر جدید

                result.addAll(toInsert)
            }
            // A single write after every group has been compared. If any lookup fails first, this
            // method writes nothing.
            productToExpDateInfDao.upsertAll(result)
        }

        catch (exception: SQLiteException) {
            throw exception.toCreateException("تاریخ انقضای محصول")
        }
    }

    @Throws(BusinessException::class)
    override suspend fun loadPhysicalShapes(): List<PhysicalShapeLookupData> {


        return try {
            var physicalShapeData = physicalShapeLookupDao.getLookupItems()
            physicalShapeData
        }
        catch (ex: SQLiteException) {
            throw ex.toFinderException("شکل فیزیکی")
        }
    }

    @Throws(BusinessException::class)
    override fun deleteExpired() {
        try {
            expDateCriticalIntervalDao.deleteAllCriticalIntervals()

        }
        catch (ex: SQLiteException) {
            throw ex.toRemoveException("دوره بندی زمان بحرانی تاریخ انقضا")

        }
    }

    @Throws(BusinessException::class)
    override fun refreshCache() {
        try {
            physicalShapeLookupDao.markAllDeleted()
        }
        catch (ex: SQLiteException) {
            throw ex.toUpdateException("شکل فیزیکی")
        }
    }

    override fun saveForcedProductPlan(forcedProductPlanData: ForcedProductPlanData): Long {

        return try {
            // The returned row id can be passed as forcedProductPlanId to saveForcedPlanItems,
            // which stamps it on each item.
            forcedProductPlanDao.insertForcedProductPlan(
                forcedProductPlanData.toForcedProductPlanDto()
            )
        }
        catch (ex: SQLiteException) {
            throw ex.toCreateException("کالای تاکیدی")
        }
    }

    @Throws(BusinessException::class)
    override suspend fun loadSupplierData(): List<SupplierData> {
       return try{
            supplierDao.getActiveSummaries()
        }
        catch (ex: SQLiteException){
            throw ex.toFinderException("تامین کننده")
        }
    }

    override fun saveForcedPlanItems(
        forcedProductPlanItemData: List<ForcedProductPlanItemData>,
        forcedProductPlanId: Long
    ): List<Long> {

        return try {

            forcedProductPlanItemDao.upsertItems(
                forcedProductPlanItemData.map { item ->
                    item.toForcedProductPlanItemDto(forcedProductPlanId)
                }
            )
        }
        catch (ex: SQLiteException) {
            throw ex.toCreateException("قلم کالای تاکیدی")
        }

    }

    /**
     * Finds the current session's forced-plan items for one product and runs on Dispatchers.IO.
     * Each item triggers its own findAttachmentById call for its tracking factor collection, and
     * the result is passed to toItemModel. Only a SQLiteException is converted; other exceptions
     * from productDao propagate unchanged.
     */
    suspend fun getForcedProductPlanItem(productId: Long) : List<ForcedProductPlanItemData> = withContext(Dispatchers.IO){

        return@withContext try {
            val salesOfficeId = SessionManager.getInstance().currentSalesOfficeId
            val userId = SessionManager.getInstance().currentUserId
            val data = forcedProductPlanItemDao.findItemsByProductAndSalesOffice(
                salesOfficeId = salesOfficeId,
                brokerId = userId,
                productId = productId
            ).map { itemDto ->

                val trackingData = productDao.findAttachmentById(itemDto.trackingFactorCollectionId)
                itemDto.toItemModel(trackingData)

            }

            data
        }
        catch (ex: SQLiteException) {
            throw ex.toFinderException("قلم کالای تاکیدی")
        }

    }

    @Throws(BusinessException::class)
    override suspend fun loadProductDetail(productId: Long): MedicalSpecificationData? {
        try {

            // With no specification stored for the product, the method returns null and makes no
            // supplier or shape lookups.
            val medicalSpecification = medicalSpecificationDao.findByProduct(productId) ?: return null

            var physicalShapeData: PhysicalShapeLookupData? = null
            var supplierData: SupplierData? = null

            // The supplier is fetched only when an id is present. A missing supplier row leaves
            // supplier null instead of failing. The entity is copied field by field into
            // SupplierData.
            if (medicalSpecification.supplierId != null) {
                supplierData = supplierDao.getSupplierById(medicalSpecification.supplierId)
                    ?.let {
                        SupplierData(
                            id = it.id,
                            srvPk = it.srvPk,
                            code = it.code,
                            fullName = it.fullName
                        )
                    }
            }

            if (medicalSpecification.physicalShapeId != null) {
                // Follows the same pattern as the supplier lookup: no id or no row results in a
                // null physicalShape.
                physicalShapeData = physicalShapeLookupDao.getById(medicalSpecification.physicalShapeId)
                    ?.let {
                        PhysicalShapeLookupData(
                            id = it.id,
                            code = it.code,
                            value = it.value
                        )
                    }
            }

            // Each nullable flag is compared with true, so a null value maps to false.
            return MedicalSpecificationData(
                id = medicalSpecification.id,
                productId = medicalSpecification.productId,
                srvPk = medicalSpecification.srvPk,
                genericCode = medicalSpecification.genericCode,
                genericName = medicalSpecification.genericName,
                medicalCategory = medicalSpecification.medicalCategory,
                medicalCategoryName = medicalSpecification.medicalCategoryName,
                supplier = supplierData,
                physicalShape = physicalShapeData,
                isStoredInFridge = medicalSpecification.isStoredInFridge == true,
                isUnderControl = medicalSpecification.isUnderControl == true,
                isChemotherapy = medicalSpecification.isChemotheraphy == true,
                isOpioid = medicalSpecification.isOpioid == true,
                useCases = medicalSpecification.useCases,
                useInstructions = medicalSpecification.useInstruction,
                cautions = medicalSpecification.cautions,
                )

        } catch (ex: FinderException) {
            // A FinderException raised inside the block is wrapped so that callers see a
            // BusinessException.
            throw BusinessException(ex)

        }
        catch (ex: SQLiteException) {
            throw ex.toFinderException("اطلاعات تکمیلی محصولات دارویی")
        }

    }

    @Throws(BusinessException::class)
    override fun saveIntervals(intervals: List<ProductExpirationCriticalIntervalData>) {
        try {
            val criticalInterval =
                intervals.map { criticalInterval -> criticalInterval.toCriticalInterval() }
            expDateCriticalIntervalDao.upsertCriticalIntervals(criticalInterval)
        } catch (ex: SQLiteException) {
            throw ex.toCreateException("دوره بندی زمان بحرانی تاریخ انقضا")
        }
    }


    override suspend fun loadForcedProductPlan(productId: Long?): ForcedProductPlanData? {
        return try {
            // Items are loaded only when a productId is given; a null productId gives an empty
            // list. The item query runs before the plan lookup, even when no plan exists.
            val items = productId?.let {
                getForcedProductPlanItem(productId)
            } ?: emptyList()

            val salesOfficeId = SessionManager.getInstance().currentSalesOfficeId
            val brokerId = SessionManager.getInstance().currentUserId

            // Returns null when the current office and broker have no plan. Otherwise the plan is
            // combined with the items loaded above.
            forcedProductPlanDao
                .getForSalesOfficeAndBroker(salesOfficeId, brokerId)
                ?.toPlanModel(items)
        }
        catch (exception: SQLiteException) {
            throw exception.toFinderException("کالای تاکیدی")
        }

    }

    override  suspend fun loadIntervals(): List<ProductExpirationCriticalIntervalData> =
        withContext(Dispatchers.IO) {
            try {
                // Each stored interval is copied field by field into the data class. No filtering
                // or sorting is done here, so the order is whatever the DAO returns.
                expDateCriticalIntervalDao
                    .findAllCriticalIntervals()
                    .map { criticalInterval ->
                        ProductExpirationCriticalIntervalData(
                            id = criticalInterval.id,
                            from = criticalInterval.from,
                            to = criticalInterval.to,
                            color = criticalInterval.color,
                        )
                    }
            }
            catch (ex: SQLiteException) {
                throw ex.toFinderException("تاریخ انقضای محصول")
            }
        }

    @Throws(BusinessException::class)
    override fun assignBroker(salesOfficeId: Long, brokerId: Long) {
        try {
            // Removes every forced plan for the given sales office and broker pair; nothing is
            // created here.
            forcedProductPlanDao.deleteBySalesOfficeAndBroker(
                salesOfficeId = salesOfficeId,
                brokerId = brokerId
            )
        }
        catch (ex: SQLiteException) {
            throw ex.toRemoveException("کالای تاکیدی")
        }
    }

    @Throws(BusinessException::class)
    override fun saveMedicalSpecifications(medicalSpecificationDataList: List<MedicalSpecificationData>): List<Long> {

        return try {
           // Returns the id list from the DAO's upsert, after converting each item with
           // toMedicalSpecificationDto.
           medicalSpecificationDao.upsertMedicalSpecifications(
                medicalSpecificationDataList.map { it.toMedicalSpecificationDto() }
           )
        }
        catch (ex: SQLiteException) {
            throw ex.toCreateException("اطلاعات تکمیلی محصولات دارویی")
        }
    }

}
