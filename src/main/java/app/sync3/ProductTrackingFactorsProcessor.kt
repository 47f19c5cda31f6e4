/*
 * Downloads product tracking factors, which are deliveries with document records, for the current
 * sales office in pages. It confirms the deliveries and derives expiration dates from records that
 * carry a note. fetchPage writes the office id and the server's current time into two fields
 * before each request, and onFinished passes those fields to saveTrackingFactorsSyncDate, so the
 * values saved are those from the last fetch. prepare resets the product sales cache and calls
 * replaceSourceForSalesOffice for the ProductTrackingFactor source.
 */
package app.sync3

import android.content.Context
import android.content.Intent
import com.sg.norsalor.R
import com.sg.norsalor.processor.model.ProductTrackingFactors
import app.session.ServerSessionProvider
import dagger.hilt.android.EntryPointAccessors
import app.di.factory.BizEntryPoint
import app.model2.Delivery
import app.model2.DocumentRecord
import app.entity.SourceType
import app.product.expiry.ProductExpiryHelper
import app.http.PagedHttpProcessor
import app.model4.ProductExpirationDateData
import app.network.ApiRequest
import app.sales.ServiceLocator
import app.service.SalesPlanningService
import app.util.SessionManager
import java.util.EnumMap

class ProductTrackingFactorsProcessor(context: Context, requestIntent: Intent) : PagedHttpProcessor<List<Delivery>, List<ProductTrackingFactors>>(context, requestIntent) {
    /**
     * Both fields are null until fetchPage runs, and saveTrackingFactors reads lastSyncStartTime
     * with !!, so fetchPage must run before store.
     */
    private var lastSyncStartTime: Long? = null
    private var lastSyncEndTime: Long? = null

    private val key = "ProductTrackingFactorsProcessor"
    private val productBiz = ServiceLocator.getProductBiz()
    private val communicationService = ServerSessionProvider.getInstance()

    private val clientDataStore: SalesPlanningService = EntryPointAccessors.fromApplication(
        context,
        BizEntryPoint::class.java
    ).getProductSpecificationBiz()

    override fun getTitleRes(): Int {
        return R.string.product_tracking_factors
    }

    override fun getStartRes(): Int {
        return R.string.start_sending_product_tracking_factors
    }

    override fun getTag(): String {
        return "Receiving data failed."
    }

    override fun getRequiredStatuses(): List<String> {
        // The only required status is the key ProductsProcessor, in the same form as the strings
        // returned by getKey.
        return listOf("ProductsProcessor")
    }

    private fun buildRequest(): ApiRequest<Array<ProductTrackingFactors>> {
        val request = ApiRequest<Array<ProductTrackingFactors>>()
        val headers = EnumMap<ApiRequest.RequestKey, String>(ApiRequest.RequestKey::class.java)
        // Unlike the pharmacy and policy processors, this request sends the office id under the id
        // key and sends no SalesOfficeId header.
        val sop = SessionManager.getInstance().currentSalesOffice.id
        headers[ApiRequest.RequestKey.id] = sop.toString()
        headers[ApiRequest.RequestKey.FromIndex] = pageOffset.toString()
        headers[ApiRequest.RequestKey.RecordCount] = "2000"
        request.headers = headers
        request.setParams(ApiRequest.ApiOperation.ProductsTrackingFactors)
        request.setType(Array<ProductTrackingFactors>::class.java)
        return request
    }

    override fun getKey(): String = key

    override fun prepare() {
        productBiz.resetSalesCache()
        clientDataStore.replaceSourceForSalesOffice(SourceType.ProductTrackingFactor, SessionManager.getInstance().currentSalesOfficeId)
    }

    override fun convert(serverModel: List<ProductTrackingFactors>): List<Delivery> {
        val result = serverModel.map { it.toData() }
        return result
    }

    override fun store(clientData: List<Delivery>) {
        productBiz.confirmDeliveries(clientData)
        saveTrackingFactors(clientData)
    }

    override fun fetchPage(): List<ProductTrackingFactors> {
        // This field holds the current sales office id despite its name; it is later used as
        // salesOfficeId and passed to saveTrackingFactorsSyncDate.
        this.lastSyncStartTime = SessionManager.getInstance().currentSalesOfficeId

        // The end time is read from the communication service's clock before the request is sent,
        // not after it.
        this.lastSyncEndTime = communicationService.currentTimeMillis

        val request = buildRequest()
        val data = communicationService.execute(request)
        return data.toList()
    }

    override fun onFinished() {
        // The end time is passed first and the office id second; both are still null if fetchPage
        // never ran.
        productBiz.saveTrackingFactorsSyncDate(this.lastSyncEndTime, this.lastSyncStartTime)
    }

    // Saves an expiration date for every tracking factor that has a note
    private fun saveTrackingFactors(clientData: List<Delivery>) {
        val expiryDateList = mutableListOf<ProductExpirationDateData>()
        // Each delivery's firstId is used as the product server key for one batch lookup; the list
        // is not made distinct.
        val saleIds = clientData.map { it.firstId }
        val saleToBestIdMap = productBiz.mapProductIdsBySrvPk(saleIds)
        clientData.forEach { delivery ->
            val docRecords: MutableList<DocumentRecord> =
                delivery.documentRecords.filter { !it.note.isNullOrBlank() }
                    .toMutableList()

            // Each kept record gives one entry with no plant or store and the office id from
            // fetchPage; parseExpiryDate and comment must both be non-null, or the !! throws.
            val expireDateList = docRecords.map { docRecord ->
                ProductExpirationDateData(
                    productId = saleToBestIdMap[delivery.firstId],
                    salesOfficeId = lastSyncStartTime!!,
                    plantId = null,
                    storeId = null,
                    value = ProductExpiryHelper.parseExpiryDate(docRecord)!!,
                    valueTitle = docRecord.comment!!
                )
            }
            expiryDateList.addAll(expireDateList)
        }
        // All entries built in this call are written in one update under the ProductTrackingFactor
        // source.
        clientDataStore.updateExpiryDates(expiryDateList, SourceType.ProductTrackingFactor)
    }
}
