/*
 * Cancels a sales order through the AbstractDrataNoCancelProcessor flow, using three values read
 * from the launching intent: the document guid, the server key and the cancel reason. The init
 * block fills the inherited fields. loadInput then updates the local document for sending and
 * yields the server key as a string. toRequest builds DocId.CancelOrder from a client model string
 * and the stored reason.
 */
package app.processor2

import android.content.Context
import android.content.Intent
import app.network.ApiRequest.ApiOperation
import app.sales.ServiceLocator
import com.sg.norsalor.R
import com.sg.norsalor.processor.model.DocId

class CancelOrderProcessor(context: Context?, requestIntent: Intent)
    : AbstractDrataNoCancelProcessor(context, requestIntent) {

    private val drataNoSrvPk: Long

    /**
     * These fields are declared in AbstractDrataNoCancelProcessor and must be set before
     * loadInput runs.
     */
    init {
        drataNoService = ServiceLocator.getOrderBiz()
        docGuid = requestIntent.getStringExtra("SALES_DOC_GUID")
        // A missing SALES_DOC_SRV_PK extra becomes -1, which loadInput then returns as "-1".
        drataNoSrvPk = requestIntent.getLongExtra("SALES_DOC_SRV_PK", -1L)
        guidValue = requestIntent.getStringExtra("SALES_DOC_CANCEL_REASON")
    }

    override fun toRequest(clientModel: String?): DocId.CancelOrder {
        // guidValue holds the cancel reason read in init, not a guid.
        return DocId.CancelOrder(clientModel, guidValue);
    }

    override fun getTitle(): String {
        return "Cancelling order"
    }

    override fun getProcessorName(): String {
        return "CancelOrderProcessor";
    }

    override fun getStartMessageRes(): Int {
        return R.string.mark_order_as_cancelled_pending_message
    }

    override fun getSuccessMessageRes(): Int {
        return R.string.mark_order_as_cancelled_success_message;
    }

    override fun getRequestType(): ApiOperation {
        return ApiOperation.CancelOrder;
    }

    override fun loadInput(): String {
        // This local update runs on every loadInput call, before the server key is returned.
        drataNoService.setClientNames(docGuid, "SENDING_SALES_DOC_TYPE", "7")
        return drataNoSrvPk.toString();
    }

    companion object
}
