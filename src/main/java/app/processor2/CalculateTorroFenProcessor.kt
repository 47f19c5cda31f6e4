package app.processor2

import android.content.Context
import android.content.Intent
import app.network.ApiRequest.ApiOperation
import app.session.CommunicationServiceFactory
import com.sg.norsalor.processor.model.ModifiedSaleDoc
import com.sg.norsalor.processor.model.ProductDrataNo

/**
 * Only the operation and the ModifiedSaleDoc type are set here. The "HOT_SALES_INVOICE_DATA" key
 * and the request flow come from CalculateDrataNoProcessor.
 */
class CalculateTorroFenProcessor(context: Context?, requestIntent: Intent?)
    : CalculateDrataNoProcessor(context, requestIntent, "HOT_SALES_INVOICE_DATA") {

    private val communicationService = CommunicationServiceFactory.getCommunicationService()
    private val processorName: String = "CalculateTorroFenProcessor"

    override fun getProcessorName(): String {
        return processorName
    }

    override fun getRequestType(): ApiOperation {
        return ApiOperation.CalculateTorroFen
    }

    /**
     * A new, empty document is returned on every call.
     */
    override fun createDrataNo(): ProductDrataNo {
        return ModifiedSaleDoc()
    }
}
