/*
 * Downloads pharmacy product specifications for the current sales office in pages and saves them
 * locally with server keys replaced by local ids. fetchPage builds a request whose FromIndex
 * header is the inherited pageOffset and whose RecordCount is 2000, and returns the server records
 * as a list. convert turns each MedicalSpecification into MedicalSpecificationData. store resolves
 * product, supplier and physical-shape keys to local ids through batch lookups, then saves
 * everything in one call. prepare flushes pending work in the planning service, and onFinished
 * does nothing.
 */
package app.sync3

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import com.sg.norsalor.R
import com.sg.norsalor.processor.model.product.MedicalSpecification
import app.session.ServerSessionProvider
import dagger.hilt.android.EntryPointAccessors
import app.di.factory.BizEntryPoint
import app.http.PagedHttpProcessor
import app.model4.MedicalSpecificationData
import app.network.ApiRequest
import app.service.SalesPlanningService
import app.service.SalesService
import app.util.SessionManager
import java.util.EnumMap

class PharmaProductInfoProcessor(context: Context, requestIntent: Intent) : PagedHttpProcessor<List<MedicalSpecificationData>, List<MedicalSpecification>>(context, requestIntent) {

    private val key = "PharmaProductInfoProcessor"
    private val communicationService = ServerSessionProvider.getInstance()
    /**
     * Both services are read from the Hilt entry point on the application context once, when the
     * processor is built.
     */
    private val productInfoRepository: SalesPlanningService = EntryPointAccessors.fromApplication(
        context,
        BizEntryPoint::class.java
    ).getProductSpecificationBiz()

    private val productBiz: SalesService = EntryPointAccessors.fromApplication(
        context,
        BizEntryPoint::class.java
    ).getProductBiz()

    @StringRes
    override fun getTitleRes(): Int {
        return R.string.products_pharmacies
    }

    override fun fetchPage(): List<MedicalSpecification> {
        val request = toProductInfoRequest()
        val response = communicationService.execute(request)
        return response.toList()
    }

    override fun getKey() = key

    /**
     * No required statuses are listed here, while the tracking and inventory processors in this
     * package return the keys of other processors.
     */
    override fun getRequiredStatuses(): List<String>? {
        return null
    }


    override fun getTag(): String {
        return "Receiving pharma product info data."
    }

    override fun getStartRes(): Int {
        return R.string.start_sending_pharma_product_info
    }

    private fun toProductInfoRequest(): ApiRequest<Array<MedicalSpecification>> {
        // The sales office reference, not its id, goes into the SalesOfficeId header; the tracking
        // and inventory processors send the office id under the id key instead.
        val currentCyvoTro = SessionManager.getInstance().currentSalesOffice.reference
        val request = ApiRequest<Array<MedicalSpecification>>()
        val headers = EnumMap<ApiRequest.RequestKey, String>(ApiRequest.RequestKey::class.java)
        headers[ApiRequest.RequestKey.FromIndex] = pageOffset.toString()
        headers[ApiRequest.RequestKey.SalesOfficeId] = currentCyvoTro.toString()
        // Page size is fixed at 2000 records per request.
        headers[ApiRequest.RequestKey.RecordCount] = "2000"
        request.headers = headers

        request.setParams(ApiRequest.ApiOperation.PharmaProductInfo)
        request.setType(Array<MedicalSpecification>::class.java)

        return request
    }

    override fun prepare() {
        productInfoRepository.flushPending()
    }

    override fun onFinished() {

    }

    override fun convert(serverModel: List<MedicalSpecification>): List<MedicalSpecificationData> {
        val result = serverModel.map { it.toData() }
        return result
    }

    override fun store(clientData: List<MedicalSpecificationData>) {
        // Keys from all records are collected first so that each kind can be resolved in one batch
        // call rather than once per record.
        val productSaleIds = arrayListOf<Long>()
        val supplierServerIds = arrayListOf<Long>()
        val physicalShapeIds = arrayListOf<Int>()
        // Each product id is added twice per record; the list goes to mapProductIdsBySrvPk without
        // distinct, so duplicates reach that call.
        clientData.forEach { medicalSpecification ->
            productSaleIds.add(medicalSpecification.productId)
            // Records without a supplier or physical shape add no key, so those lookups can be
            // shorter than the record count.
            medicalSpecification.supplier?.let { supplierServerIds.add(it.srvPk) }
            productSaleIds.add(medicalSpecification.productId)
            medicalSpecification.physicalShape?.let {
                physicalShapeIds.add(it.code)
            }
        }

        // Server keys are replaced by local ids before saving
        val productSaleToBestIdMap = productBiz.mapProductIdsBySrvPk(productSaleIds)
        // distinct keeps each supplier key once; for example, keys 7, 7, 9 become a lookup for 7
        // and 9.
        val supplierServerIdToBestIdMap = productInfoRepository.mapSrvPksToIds(supplierServerIds.distinct())
        val physicalShapeCodeToIdMap = productInfoRepository.mapCodesToIds(physicalShapeIds.distinct())

        val medicalSpecificationsWithBestId = mutableListOf<MedicalSpecificationData>()
        clientData.forEach { medicalSpecification ->
            val productId = productSaleToBestIdMap[medicalSpecification.productId]
            val updatedPhysicalShape = medicalSpecification.physicalShape?.let {
                // copy keeps the nested shape and supplier as they are except for id, which gets
                // the local id or null when the code or key has no match.
                it.copy(id = physicalShapeCodeToIdMap[it.code])
            }
            val updatedSupplier = medicalSpecification.supplier?.let {
                it.copy(id = supplierServerIdToBestIdMap[it.srvPk])
            }
            medicalSpecificationsWithBestId.add(
                medicalSpecification.copy(
                    productId = productId,
                    physicalShape = updatedPhysicalShape,
                    supplier = updatedSupplier
                )
            )
        }
        // All records passed to store are saved in one call.
        productInfoRepository.saveMedicalSpecifications(medicalSpecificationsWithBestId)
    }
}
