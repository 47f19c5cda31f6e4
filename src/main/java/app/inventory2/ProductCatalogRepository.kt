/*
 * Implements ProductRepository by handing product searches, paging and code lookups to the
 * injected SummaryRepository, and customer assignment lookups to PriceListService. Results of the
 * two category searches pass through attachTagsToCategories, which loads category definitions
 * through StockService and ReportService2 and regroups the returned tags beneath them, so those
 * searches yield Category3 lists while paging and code lookups yield CartItem lists. Suspend
 * methods switch to Dispatchers.IO, and the non-suspend ones run on the caller's thread.
 * checkAvailability instead sends a request through the shared RestServiceController singleton and
 * turns the callback Intent into a Resource2<Boolean>.
 */
package app.inventory2

import android.app.Activity
import android.content.Intent
import app.model2.Assignment
import app.model2.Attribute
import app.model2.CartItem
import app.model2.Category3
import app.model4.PolicyInterpretationFilterData
import app.products.UnlimitedProductsConfigData
import app.sales.result.ProductRepository
import app.sales.result.Resource2
import app.service.PriceListService
import app.service.ReportService2
import app.service.StockService
import app.service.SummaryRepository
import com.sg.norsalor.cl.http.rest.RestServiceController
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import products.filter.FilterConfig

class ProductCatalogRepository @Inject constructor (private val orderBiz: SummaryRepository, private val categoryBiz: ReportService2, private val basicBiz: StockService, private val recommendationBiz: PriceListService): ProductRepository {
    // Groups the retrieved tags under their categories and keeps only the categories that received tags
    private fun attachTagsToCategories(retrievedTags: List<Attribute>): List<Category3>
    {
        // The category list comes from a named entry looked up with this fixed type name and
        // value.
        val typeName = "CATEGORY_TYPE"
        val type = "1"
        val namedEntry = basicBiz.findNamedEntry(typeName, type)
        // The `!!` throws a NullPointerException if listCategories returns null, so the search
        // fails instead of returning an empty list.
        val reportOptions = categoryBiz.listCategories(namedEntry)!!
        // Every category gets its own tag list, empty when nothing matches, so no category keeps
        // attributes from an earlier call; the nested loops cost categories × tags comparisons.
        for (option in reportOptions) {
            val reportTags = ArrayList<Attribute>()
            for (tag in retrievedTags) {

                if (tag.category.id == option.id) {
                    reportTags.add(tag)
                }
            }
            // Each matching tag is mutated so its category points to the listed category object,
            // linking tag and category both ways.
            for (tag in reportTags) {
                tag.category = option
            }
            option.attributes = reportTags
        }
        val tagsCategories = ArrayList<Category3>()

        // Example: categories A (id 1) and B (id 2) with tags whose category ids are 1, 1 and 3
        // give A two tags and B none, so only A is returned and the tag with id 3 appears nowhere.
        for (tagCategory in reportOptions) {
            if (tagCategory.attributes.isNotEmpty()) {
                tagsCategories.add(tagCategory)
            }
        }
        return tagsCategories
    }

    override suspend fun searchProducts(
        filters: List<String>,
        tags: List<Attribute>?,
        plantId: Long?,
        storeId: Long?,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): List<Category3> = withContext(Dispatchers.IO) {
        // With more than one filter the array-based page call is used; with one or zero filters
        // the list is joined with ", " into a single string, giving "" for an empty list.
        // withoutInventory is true only when filterConfig is non-null and hasInventory is false.
        val filterText = if (filters.size > 1) orderBiz.pageClientRecords(filters.toTypedArray(), tags, filterConfig?.hasInventory == false, plantId, storeId, policyInterpretationFilter, filterConfig) else orderBiz.filterClientRecords(filters.joinToString(), tags, filterConfig?.hasInventory == false, plantId, storeId, policyInterpretationFilter, filterConfig)

        // Throws if the service returned null; otherwise the tags are regrouped into categories.
        attachTagsToCategories(filterText!!)
    }

    override suspend fun fetchProductsByGenericCode(
        code: String,
        plantId: Long?,
        storeId: Long?,
        fetchImage: Boolean,
        customerId: Long,
        policyInterpretationFilter: PolicyInterpretationFilterData?
    ): List<CartItem> = withContext(Dispatchers.IO){
        // Arguments are passed positionally, so their order must match findSummaryItems' parameter
        // order.
        orderBiz.findSummaryItems(
            code,
            customerId,
            fetchImage,
            plantId,
            storeId,
            policyInterpretationFilter
        )
    }

    override suspend fun fetchProductsForConfig(
        code: String,
        configData: UnlimitedProductsConfigData
    ): List<CartItem> = withContext(Dispatchers.IO){
        orderBiz.listSummaryByName(
            code,
            isFetchImage = configData.isFetchImage,
            plantId = configData.plantId,
            storeId = configData.storeId,
            customerId = configData.customerId,
            salesOrgId = configData.salesAreaId,
            userId = configData.userId,
            policyInterpretationFilter = configData.policyInterpretationFilter
        )
    }

    override fun checkAvailability(activity: Activity, updateResult: (result: Resource2<Boolean>) -> Unit) {
        val intent = Intent()
        // These extras ask the controller to show a progress dialog and a confirmation dialog for
        // this request.
        intent.putExtra("SHOW_PROGRESS_DIALOG", true)
        intent.putExtra("SHOW_CONFIRM_DIALOG", true)
        val serviceController = RestServiceController.getInstance()
        // The callback is set on the singleton before sending, replacing any callback set there
        // earlier, and it clears itself after the first result so later responses do not reach
        // this updateResult.
        serviceController.callback = { resultIntent ->
            updateResult(parseInventoryResult(resultIntent))
            serviceController.callback = null }
        serviceController.sendRequest(
            activity,
            "RECEIVE_PRODUCTS_INVENTORY",
            intent,
            null
        )
    }

    /**
     * Success requires all of these: action REQUEST_RESULT, ACTION_TYPE equal to
     * RECEIVE_PRODUCTS_INVENTORY ignoring case, result code 1 and IS_FINAL_STEP true; anything
     * else yields a Failure.
     */
    private fun parseInventoryResult(intent: Intent): Resource2<Boolean> {
        return if (intent.action == "REQUEST_RESULT") {
            when (intent.getStringExtra("ACTION_TYPE")?.takeIf { it.isNotEmpty() }?.equals("RECEIVE_PRODUCTS_INVENTORY", ignoreCase = true)) {
                // A missing result code defaults to 2 and is handled as an error.
                true -> when (intent.getIntExtra("EXTRA_RESULT_CODE", 2)) {
                    1 -> if (intent.getBooleanExtra("IS_FINAL_STEP", false)) Resource2.Success(true) else Resource2.Failure(
                        Exception()
                    )
                    2 -> {
                        // The message comes from the first non-empty exception message, otherwise
                        // the detailed message even if empty, otherwise "Unknown error".
                        val message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE")?.takeIf { it.isNotEmpty() } ?: (intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE") ?: "Unknown error")
                        Resource2.Failure(Exception(message))
                    }
                    else -> Resource2.Failure(Exception())
                }
                else -> Resource2.Failure(Exception())
            }
        } else Resource2.Failure(Exception())
    }

    /**
     * Not suspending and not switched to IO, so callers must not invoke it on the main thread; it
     * always asks for the first 1000 records, passing the limit as a string.
     */
    override fun getProductsList(
        filters: List<String>?,
        tags: List<Attribute>?,
        plantId: Long?,
        storeId: Long?,
        fetchImage: Boolean,
        productsListId: Long,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig
    ): List<CartItem> =
        orderBiz.searchClientRecords(
            filters?.toTypedArray(),
            tags,
            productsListId,
            start = 0,
            maxResults = "1000",
            fetchImage = fetchImage,
            withoutInventory = !filterConfig.hasInventory,
            plantId = plantId,
            storeId = storeId,
            policyInterpretationFilterData = policyInterpretationFilter,
            filterConfig = filterConfig
        )

    override suspend fun searchOrganizationProducts(
        organizationListId: Long,
        filters: List<String>,
        tags: List<Attribute>?,
        plantId: Long?,
        storeId: Long?,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): List<Category3> = withContext(Dispatchers.IO) {
        // Same branching and inventory flag as searchProducts, but the route variants also receive
        // organizationListId.
        val filterText = if (filters.size > 1) orderBiz.pageClientRecordsByRoute(filters.toTypedArray(), tags, organizationListId, filterConfig?.hasInventory == false, plantId, storeId, policyInterpretationFilter, filterConfig) else orderBiz.filterClientRecordsByRoute(filters.joinToString(), tags, organizationListId, filterConfig?.hasInventory == false, plantId, storeId, policyInterpretationFilter, filterConfig)

        attachTagsToCategories(filterText!!)
    }

    /**
     * Paging comes from the config: offset becomes start and limit is passed as text, for example
     * limit 50 becomes "50"; typePolicy is always an empty list.
     */
    override fun loadProductsForConfig(configData: UnlimitedProductsConfigData): List<CartItem> =
        orderBiz.searchSummaryItems(
             configData.filters?.toTypedArray(),
             configData.tags,
             start = configData.offset,
             maxResults = configData.limit.toString(),
             fetchImage = configData.isFetchImage,
             withoutInventory = !configData.filterConfig.hasInventory,
             plantId = configData.plantId,
             storeId = configData.storeId,
             sortType = configData.filterConfig.sortType,
             sortOrder = configData.filterConfig.sortOrder,
             typePolicy = emptyList(),
             productsOrganizationListInfo = configData.productsListInformation,
             customerId = configData.customerId,
             salesAreaIdFilter = configData.salesAreaId,
             userId = configData.userId,
             policyInterpretationFilter = configData.policyInterpretationFilter,
             filterConfig = configData.filterConfig

         )

    /**
     * Example: offset 40 and itemCount 20 request records from position 40 with maxResults "20";
     * withoutInventory is the negation of filterConfig.hasInventory.
     */
    override fun getProductsPage(
        offset: Int,
        itemCount: Int,
        filters: List<String>?,
        tags: List<Attribute>?,
        plantId: Long?,
        storeId: Long?,
        fetchImage: Boolean,
        customerId: Long,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig
    ): List<CartItem> =
        orderBiz.searchSummary(
            filters?.toTypedArray(),
            tags,
            customerId = customerId,
            start = offset,
            maxResults = itemCount.toString(),
            fetchImage = fetchImage,
            withoutInventory = !filterConfig.hasInventory,
            plantId = plantId,
            storeId = storeId,
            policyInterpretationFilterData = policyInterpretationFilter,
            filterConfig = filterConfig
        )

    /**
     * Takes the same arguments as fetchProductsByGenericCode but delegates to listSummaryEntries
     * instead of findSummaryItems.
     */
    override suspend fun getProductsByGenericCode(
        code: String,
        plantId: Long?,
        storeId: Long?,
        fetchImage: Boolean,
        customerId: Long,
        policyInterpretationFilter: PolicyInterpretationFilterData?
    ): List<CartItem> = withContext(Dispatchers.IO) {
        orderBiz.listSummaryEntries(
            code,
            customerId,
            fetchImage,
            plantId,
            storeId,
            policyInterpretationFilter
        )
    }

    /**
     * Runs synchronously on the caller's thread with no dispatcher switch.
     */
    override fun observeCustomerProducts(customerId: Long): Assignment = recommendationBiz.findCustomerRecommendation(customerId)
}
