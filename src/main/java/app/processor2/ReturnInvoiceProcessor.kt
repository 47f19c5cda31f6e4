/*
 * Loads a return invoice from the server by its header id and records what comes back locally.
 * toRequest returns null, so sendRequest builds its GetReturnInvoiceByPelriVo request directly
 * from drataNoData. validateResult converts the returned document, saves any print image, adds an
 * unknown main broker and sets the client code. createResultIntent attaches the converted document
 * to the response under resultKey. The return invoice service and a ReturnInvoiceHandler2 are
 * handed to DrataNoProcessor.
 */
package app.processor2

import android.content.Context
import android.content.Intent
import app.sales.ServiceLocator as SASLocator
import app.model2.ReturnInvoiceData
import app.model2.SalesDocument
import app.network.ApiRequest
import app.returninvoice.ReturnInvoiceHandler2
import app.session.ServerSession
import app.session.ServiceLocator
import com.sg.norsalor.R
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.cl.http.CommunicationException
import com.sg.norsalor.cl.http.exception.ServerBizException
import com.sg.norsalor.data.MainBrokerData
import com.sg.norsalor.processor.model.ProductDrataNo
import com.sg.norsalor.processor.model.ReturnInvoice
import com.sg.norsalor.processor.model.ReturnInvoiceResponseResult
import com.sg.norsalor.processor.model.DrataNoResponseResult
import java.util.EnumMap

class ReturnInvoiceProcessor(context: Context, requestIntent: Intent) :
    DrataNoProcessor(
        context,
        requestIntent,
        "RETURN_INVOICE_DATA",
        "PRICED_RETURN_INVOICE_RESULT",
        SASLocator.getReturnInvoiceService(),
        ReturnInvoiceHandler2()
    ) {
    private val communicationService: ServerSession = ServiceLocator.getCommunicationService()
    private var returnInvoiceData: ReturnInvoiceData? = null
    @Throws(CommunicationException::class, ServerBizException::class)
    override fun sendRequest(serverModel: ProductDrataNo?): DrataNoResponseResult {
        val request = ApiRequest<ReturnInvoiceResponseResult>()
        request.params = ApiRequest.ApiOperation.GetReturnInvoiceByPelriVo
        request.type = ReturnInvoiceResponseResult::class.java

        // EnumMap keyed by RequestKey, and only the id header is set.
        val headers: MutableMap<ApiRequest.RequestKey, String> = EnumMap(
            ApiRequest.RequestKey::class.java
        )
        // Requires drataNoData to be a ReturnInvoiceData, otherwise a ClassCastException is
        // thrown.
        headers[ApiRequest.RequestKey.id] = (drataNoData as ReturnInvoiceData).header.id.toString()

        request.headers = headers
        // Stored in the inherited response field, because createResultIntent reads it from there
        // later.
        response = communicationService.execute(request)
        return response!!
    }

    @Throws(BusinessException::class)
    override fun validateResult(responseData: DrataNoResponseResult): Boolean {
        returnInvoiceData = responseData.drataNo!!.toData() as ReturnInvoiceData
        val respose = responseData.toData()
        // When the converted response carries image data, saveImage stores it and printImage on
        // the server model is cleared.
        respose.data?.let {
            saveImage(it)
            responseData.printImage = null
            respose.data = null
        }
        returnInvoiceData = responseData.getDrataNo()!!.toData() as ReturnInvoiceData
        val mainBroker = responseData.getDrataNo()!!.mainBroker
        // The broker is saved only when findBrokerBySrvPk finds nothing for its id, so a broker
        // already stored is not written again. It is passed as a one-element list.
        if (mainBroker != null) {
            val brokerService = SASLocator.getBrokerRepository()
            if (brokerService.findBrokerBySrvPk(mainBroker.id) == null) {
                val brokerDataList: MutableList<MainBrokerData> = ArrayList()
                brokerDataList.add(mainBroker)
                brokerService.saveBrokers(brokerDataList)
            }
        }
        // Both `!!` rely on returnInvoiceData having been set by the conversion above.
        statusService.setClientCode(returnInvoiceData!!.code, returnInvoiceData!!.srvPk)
        return true
    }

    override fun createResultIntent(): Intent? {
        response ?: return null
        val data = response!!.toData()
        data.productSalesData = returnInvoiceData
        val result = Intent()
        result.putExtra(resultKey, data)
        return result
    }

    override fun getRequestType(): ApiRequest.ApiOperation {
        return ApiRequest.ApiOperation.GetReturnInvoiceByPelriVo
    }

    override fun getResultClass(): Class<out DrataNoResponseResult> {
        return ReturnInvoiceResponseResult::class.java
    }

    override fun createDrataNo(): ProductDrataNo {
        return ReturnInvoice()
    }

    override fun getTitle(): String? {
        return null
    }

    override fun getProcessorName(): String {
        return "GetReturnInvoiceByPelriVoProcessor"
    }

    override fun getRequiredStatuses(): List<String> {
        return ArrayList()
    }

    override fun getStartMessageRes(): Int {
        return R.string.caption_load_invoice
    }

    @Throws(BusinessException::class)
    override fun onServerError(errorMessage: String?) {
        // The base error handling runs only when drataNoData has an id and is not a permitted
        // return (type "RETURN_PERMIT_STATUS_TYPE" with code "1"). For example, id 5 with code "2"
        // is reported, while id 5 with code "1", or a null id, drops the error silently.
        if (drataNoData.id != null && (!"RETURN_PERMIT_STATUS_TYPE".equals(drataNoData.status.type) || !"1".equals(
                drataNoData.status.code
            ))
        ) super.onServerError(errorMessage)
    }


    /**
     * Returns null because sendRequest ignores its server model.
     */
    override fun toRequest(clientModel: SalesDocument?): ProductDrataNo? {
        return null
    }

    /**
     * Uses the same condition as onServerError. Permitted returns and documents without an id skip
     * the base loading and are returned unchanged.
     */
    override fun loadInput(): SalesDocument {
        return if (drataNoData.id != null && (!"RETURN_PERMIT_STATUS_TYPE".equals(drataNoData.status.type) || !"1".equals(
                drataNoData.status.code
            ))
        ) super.loadInput() else drataNoData
    }

}
