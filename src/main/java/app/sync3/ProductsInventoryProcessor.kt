/*
 * Downloads product inventory rows for the current sales office in pages, saves them through the
 * product service, and derives expiration dates for rows whose detail has a non-blank note.
 * convert sets hasTrackingFactors once any server record has a tracking-factor collection, and
 * store passes that flag to saveInventoryRows. prepare removes unused inventory and calls
 * replaceSourceForSalesOffice for the ProductsInventory source, both with the office id captured
 * when the processor was built. saveInventory resolves product keys through loadServerIds, and
 * resolves brand and plant ids through StockService for each row.
 */
package app.sync3

import android.content.Context
import android.content.Intent
import com.sg.norsalor.R
import com.sg.norsalor.processor.model.ProductInventory
import app.session.ServerSessionProvider
import dagger.hilt.android.EntryPointAccessors
import app.di.factory.BizEntryPoint
import app.model2.ProductInventoryData
import app.entity.SourceType
import app.product.expiry.ProductExpiryHelper
import app.http.PagedHttpProcessor
import app.model4.ProductExpirationDateData
import app.network.ApiRequest
import app.sales.ServiceLocator
import app.service.SalesPlanningService
import app.service.StockService
import app.util.SessionManager
import java.util.EnumMap

class ProductsInventoryProcessor(context: Context, requestIntent: Intent) : PagedHttpProcessor<List<ProductInventoryData>, List<ProductInventory>>(context, requestIntent) {
    /**
     * This flag is only ever set to true, so once one page has a tracking-factor collection, every
     * later page also passes true.
     */
    private var hasTrackingFactors = false

    private val key = "ProductsInventoryProcessor"
    private val communicationService = ServerSessionProvider.getInstance()
    /**
     * This id is captured at construction, whereas buildRequest reads the current office again on
     * each call.
     */
    private val salesOfficeId = SessionManager.getInstance().getCurrentSalesOfficeId()
    private val productBiz = ServiceLocator.getProductBiz()
    private val clientDataStore: SalesPlanningService = EntryPointAccessors.fromApplication(
        context,
        BizEntryPoint::class.java
    ).getProductSpecificationBiz()

    private val inventoryDetailsService: StockService = ServiceLocator.getStockService()


    override fun getTitleRes(): Int {
        return R.string.products_inventory
    }

    override fun getStartRes(): Int {
        return R.string.start_sending_products_inventory
    }

    override fun getTag(): String {
        return "Receiving Product Inventory Data."
    }

    override fun getRequiredStatuses(): List<String> {
        // Lists four processor keys, more than any other processor in this package.
        return listOf("MeasurementUnitProcessor", "TrackingFactorProcessor", "ProductsProcessor", "PlantProcessor")
    }

    override fun fetchPage(): List<ProductInventory> {
        val request = buildRequest()
        val data = communicationService.execute(request)
        return data.toList()
    }

    override fun getKey(): String {
        return key
    }

    override fun prepare() {
        productBiz.removeUnusedInventory(salesOfficeId)
        clientDataStore.replaceSourceForSalesOffice(SourceType.ProductsInventory, salesOfficeId)
    }

    override fun onFinished() {}

    override fun convert(serverModel: List<ProductInventory>): List<ProductInventoryData> {
        val data: MutableList<ProductInventoryData> = ArrayList()
        for (record in serverModel) {
            data.add(record.toData())
            // For example, records whose collections are null, present and null set the flag at
            // the second record, and it stays true.
            if (record.trackingFactorCollection != null) hasTrackingFactors = true
        }
        return data
    }

    override fun store(clientData: List<ProductInventoryData>) {
        // Rows are saved before expiry dates are derived from them.
        productBiz.saveInventoryRows(clientData, salesOfficeId, hasTrackingFactors)
        saveInventory(clientData)
    }

    private fun buildRequest(): ApiRequest<Array<ProductInventory>> {
        val request = ApiRequest<Array<ProductInventory>>()
        request.setParams(ApiRequest.ApiOperation.ProductsInventory)
        request.setType(Array<ProductInventory>::class.java)
        val headers = EnumMap<ApiRequest.RequestKey, String>(ApiRequest.RequestKey::class.java)
        val sop = SessionManager.getInstance().getCurrentSalesOffice().id
        headers[ApiRequest.RequestKey.id] = sop.toString()
        headers[ApiRequest.RequestKey.FromIndex] = pageOffset.toString()
        headers[ApiRequest.RequestKey.RecordCount] = "2000"

        request.headers = headers
        return request
    }

    // Saves an expiration date for every inventory record whose tracking factor has a note
    private fun saveInventory(clientData: List<ProductInventoryData>) {
        val inventoryList = mutableListOf<ProductInventoryData>()
        clientData.forEach { suggestion2 ->
            suggestion2.detail?.note?.let {
                if (it.isNotBlank())
                    inventoryList.add(suggestion2)

            }
        }

        // Only rows with a note are looked up, so the map covers just the products this method
        // needs.
        val productSaleToBestIdMap = loadServerIds(inventoryList)

        // Collecting into a linked set drops entries that are equal under the type's equals and
        // keeps first-seen order.
        val expiryDateList = inventoryList.mapTo(linkedSetOf()) { suggestion2 ->
            val productId = productSaleToBestIdMap.get(suggestion2.category.product.serverPk).let { it!! }

            // The brand server key is resolved through getFormSection to a local id, which is
            // stored as storeId; a missing brand or lookup result leaves it null.
            val brandId = suggestion2.brand?.serverPk?.let { serverPk ->
                inventoryDetailsService.getFormSection(serverPk)
            }?.id

            // The plant id comes from passing the unit's parentId to getPlan; a null at any step
            // gives a null plantId.
            val plantId = suggestion2.unit?.parentId?.let { serverPk ->
                inventoryDetailsService.getPlan(serverPk)
            }?.id

            ProductExpirationDateData(
                productId = productId,
                salesOfficeId = salesOfficeId,
                plantId = plantId,
                storeId = brandId,
                value = ProductExpiryHelper.parseExpiryDate(suggestion2.detail!!)!!,
                valueTitle = suggestion2.detail!!.comment!!
            )
        }
        clientDataStore.updateExpiryDates(expiryDateList, SourceType.ProductsInventory)
    }

    // Maps product server keys to local product ids
    private fun loadServerIds(clientData: List<ProductInventoryData?>): Map<Long, Long> {
        val productServerPks = mutableMapOf<Long, Long>()

        // filterNotNull lets callers pass nullable rows; duplicate keys are not removed before the
        // batch call.
        val productSaleIds = clientData.filterNotNull().map { it.category.product.serverPk }
        val saleToBestIdMap = productBiz.mapProductIdsBySrvPk(productSaleIds)
        // Copies the sparse result returned by mapProductIdsBySrvPk into a plain map keyed by product
        // server key.
        for (keyPosition in 0 until saleToBestIdMap.size()) {
            val saleId = saleToBestIdMap.keyAt(keyPosition)
            val productId = saleToBestIdMap.valueAt(keyPosition)
            productServerPks[saleId] = productId
        }
        return productServerPks
    }
}
