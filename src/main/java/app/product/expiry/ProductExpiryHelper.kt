/*
 * Builds a product's inventory list and prepares expiry data for display. Pending batches are
 * added to the list, rows that share a detail key are merged, and expired batches can be hidden by
 * a setting. buildProductExpiryItems pairs each inventory row with the first forced-plan item
 * whose tracking-factor filter matches. resolveExpiryColors picks colors from critical-day
 * intervals. An expiry date is read from the first comma-separated part of a detail's note.
 */
package app.product.expiry

import androidx.compose.ui.graphics.Color
import app.daterange.DateRangeUtils
import app.di.factory.BizEntryPoint
import app.model2.OrderInventoryAndForcedPlanData
import app.model2.ProductDetail
import app.model2.ProductInventoryData
import app.model4.ForcedProductPlanData
import app.model4.ForcedProductPlanItemData
import app.model4.ProductExpirationCriticalIntervalData
import app.sales.ServiceLocator
import app.service.SalesPlanningService
import app.ui.helpers.PelriVoSettings
import app.util.DateTimeUtils
import app.util.SessionManager
import com.sg.norsalor.common.DistributionApplication
import com.sg.norsalor.refactor.presentation.product_exp_date.ExpiryColors
import dagger.hilt.android.EntryPointAccessors
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

object ProductExpiryHelper {

    /**
     * Resolved once, when the object is first initialized, from the application's Hilt entry
     * point; the application instance must already exist before any member here is used.
     */
    private val repository: SalesPlanningService = run {
        val entryPoint = EntryPointAccessors.fromApplication(
            DistributionApplication.getInstance(),
            BizEntryPoint::class.java
        )
        entryPoint.getProductSpecificationBiz()
    }


    /**
     * Only the text before the first comma is parsed, e.g. a note "A,B" parses only "A"; a note
     * with no comma is parsed whole, and a null note gives null.
     */
    @JvmStatic
    fun parseExpiryDate(trackingFactorCollectionData: ProductDetail): Date?{
        if(trackingFactorCollectionData.note != null) {
            return DateTimeUtils.parseGregorianDate(
                trackingFactorCollectionData.note!!.split(",").first()
            )
        }
        return null
    }

    /**
     * runBlocking makes the calling thread wait until the suspend load finishes.
     */
    @JvmStatic
    fun findLookupById(forcedProductPlanId: Long): ForcedProductPlanData? =
        runBlocking {
            repository.loadForcedProductPlan(forcedProductPlanId)
        }

    /**
     * ترکیب ProductInventoryData هایی که کلید ProductDetail یکسان دارند.
     * تخفیف‌ها جمع زده می‌شوند و نسخه اول به عنوان نماینده نگه داشته می‌شود.
     */
    private fun mergeInventoriesByKey(
        productInventories: List<ProductInventoryData>
    ): List<ProductInventoryData> {
        // grouping بر اساس کلید ProductDetail
        val grouped = HashMap<String, ProductInventoryData>()

        for (inventory in productInventories) {
            // Every row must carry a detail; a null detail throws here.
            val detail = inventory.detail!!
            val key = detail.buildKey()

            val existing = grouped[key]
            if (existing == null) {
                // اولین رکورد این گروه — همین رو نگه می‌داریم
                // discount مقدار دهی شده می‌مونه
                grouped[key] = inventory
            } else {
                // تخفیف‌ها جمع زده می‌شن
                existing.discount = inventory.discount?.let { (existing.discount ?: 0.0) + it } ?: existing.discount

                // existing is changed in place, so the first row of a group accumulates the total:
                // discounts 2.0 then 3.0 give 5.0. A null later discount leaves the total as it
                // is. A null first discount counts as 0.
                grouped[key] = existing
            }
        }

        // HashMap order is unspecified, so merged rows need not keep input order.
        return grouped.values.toList()
    }
    /**
     * Returns a product's inventory rows for the current sales office. Pending details are added,
     * rows with no values are dropped, and rows with the same key are merged. Expired batches are
     * left out when the setting asks for it.
     */
    fun getInventoriesForProduct(
        productId: Long,
        productSrvPk: Long,
        plantId: Long?,
        storeId: Long?
    ): List<ProductInventoryData> {
        val officeId = SessionManager.getInstance().currentSalesOfficeId
        val salesService = ServiceLocator.getSalesService()

        // If either a plant or a store is given, the rows are listed by range; otherwise all rows
        // for the office are listed. Both calls use productSrvPk, while pending items use
        // productId.
        val productInventories: MutableList<ProductInventoryData> = if (plantId != null || storeId != null) {
            salesService.listSaleItemsByRange(
                productSrvPk,
                plantId,
                storeId,
                officeId,
                true
            )
        } else {
            salesService.listProductInventoryRows(
                productSrvPk,
                officeId,
                true
            )
        }

        // A pending detail whose id matches no inventory row's detail becomes a new row with only
        // its detail set.
        val pendingList = salesService.listPendingItems(productId)

        // پیدا کردن ProductDetail هایی که تو لیست موجودی نباشن
        val toAdd = pendingList
            .filter { pendingTrackingFactor ->
                productInventories.none { inventory ->
                    inventory.detail?.id == pendingTrackingFactor.id
                }
            }.map { trackingFactor ->
                ProductInventoryData().apply {
                    detail = trackingFactor
                }
            }.toList()

        // Pending rows are added before filtering and merging, so they pass the same value check
        // and key merge.
        productInventories.addAll(toAdd)

        // حذف رکوردهایی که مقدار ندارن
        val filtered = productInventories.filter { it.detail?.hasAnyValue() == true }
            .toMutableList()
        val listMerged = mergeInventoriesByKey(filtered)
        if (PelriVoSettings.isExpiredBatchInfoHidden()) {
            return listMerged.filter {
                val detail = it.detail!!

                if (detail.note == null) {
                    true // بدون تاریخ انقضا → نگه‌داشتن
                } else {
                    val currentDate = Date(DateTimeUtils.getCurrentTimeMillis())
                    val expirationDate = parseExpiryDate(detail)
                    
                    // A row is kept while today is on or before its expiry. If parseExpiryDate
                    // returns null for a non-null note, the !! throws NullPointerException.
                    DateTimeUtils.compareDates(currentDate, expirationDate!!) <= 0
                    
                }
            }
        } else{
            return listMerged
        }
    }




    fun resolveExpiryColors(
        expDate: Date,
        criticalIntervals: List<ProductExpirationCriticalIntervalData>
    ): ExpiryColors {

        val today = Date(DateTimeUtils.getCurrentTimeMillis()).apply {
            DateRangeUtils.setStartOfDay(this)
        }
        // Days are counted from the start of today and truncated toward zero. Expiry 36 hours
        // after today's midnight gives 1, and a past expiry gives a negative count.
        val daysUntilExpire = TimeUnit.MILLISECONDS.toDays(expDate.time - today.time)

        // Example: a rule from 0 to 3 matches days 0, 1 and 2. A rule whose from is greater than
        // its to matches nothing. A null bound throws.
        fun daysUntilExpireInclusive(rule: ProductExpirationCriticalIntervalData): Boolean =
            if (rule.from!! == rule.to!!) {
                rule.from == daysUntilExpire          // بازه تک‌مقدار: شامل خودش
            } else {
                daysUntilExpire in rule.from!! until rule.to!!  // بازه عادی: شامل from، نه to
            }

        // When rules overlap, list order decides which applies, because the first match wins.
        val matchedRule = criticalIntervals.firstOrNull(::daysUntilExpireInclusive)

        return if (matchedRule != null) {
            // color must be a string that parseColor accepts, such as #RRGGBB, or it throws. The
            // soft color is the same color at 10% alpha.
            val solidColor = Color(android.graphics.Color.parseColor(matchedRule.color!!))
            val softColor = solidColor.copy(alpha = 0.10f)
            ExpiryColors(solidColor, softColor)
        } else {
            // With no rule matched, callers get Unspecified colors instead of null.
            val transparent = Color.Unspecified                         // رنگ خنثی
            ExpiryColors(transparent, transparent.copy(alpha = 0.05f))
        }
    }
    /**
     * هر موجودی را با اولین آیتم پلن اجباری که فاکتورهای ردیابی آن منطبق باشد جفت می‌کند.
     */
    @JvmStatic
    fun buildProductExpiryItems(
        planData: ForcedProductPlanData?,
        inventories:List<ProductInventoryData>
    ): List<OrderInventoryAndForcedPlanData> {

        // آیتم‌های پلن اجباری
        val forcedPlans: List<ForcedProductPlanItemData>? = planData?.forcedProductPlanItems

        /**
         * اولین آیتم پلن که فیلتر فاکتور ردیابی آن با detail منطبق باشد
         */
        fun findMatchingExpiryPlan(detail: ProductDetail): ForcedProductPlanItemData? {
            // A plan item with no tracking-factor collection never matches. A null plan gives a
            // null result for every row.
            return forcedPlans?.firstOrNull { plan ->
                val inventoryKey = plan.trackingFactorCollection ?: return@firstOrNull false
                matchesFilter(inventoryKey, detail)
            }
        }

        // One pair per inventory, in input order; a row without a detail gets a null plan.
        return inventories.map { inventory ->
            val detail = inventory.detail
            val expiryPlan = if (detail != null) findMatchingExpiryPlan(detail) else null

            OrderInventoryAndForcedPlanData(
                inventory,
                expiryPlan
            )
        }
    }


    /**
     * Compares groups at the same positions. A filter group with no tracking factor acts as a
     * wildcard. A set group must equal the detail's group in id, value and title. Example: filter
     * [A, unset] matches detail [A, B]. The detail needs at least as many groups as the filter, or
     * indexing throws.
     */
    private fun matchesFilter(filter: ProductDetail, detail: ProductDetail): Boolean {
        val groups = filter.groups

        val groupValues = detail.groups
        for (index in groups.indices) {
            val group = groups[index]
            val value = groupValues[index]

            if (group.trackingFactorData != null) {
                if (value.trackingFactorData == null
                    || group.trackingFactorData!!.id != value.trackingFactorData?.id
                    || group.trackingFactorValue != value.trackingFactorValue
                    || group.trackingFactorTitle != value.trackingFactorTitle
                ) {
                    return false
                }
            }
        }
        return true
    }
}
