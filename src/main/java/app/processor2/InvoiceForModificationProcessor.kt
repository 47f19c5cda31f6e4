/*
 * Fetches one invoice from the server for modification and returns it in a result intent.
 * fetchPage runs the request from buildRequest, and convert turns the server model into a
 * SelectedSaleDocument. store keeps that document in modifiedSaleDocData, and getResultIntent puts
 * the field under "MODIFIED_INVOICE_DATA_LIST". Until store has run, the result carries null.
 */
package app.processor2

import android.content.Context
import android.content.Intent
import app.http.ConnectedProcessor
import app.model2.SelectedSaleDocument
import app.network.ApiRequest
import app.policy.MissingPolicyHelper
import app.session.ServerSession
import app.session.ServiceLocator
import com.sg.norsalor.R
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.cl.http.CommunicationException
import com.sg.norsalor.cl.http.exception.ServerBizException
import com.sg.norsalor.processor.model.ModifiedSaleDoc

class InvoiceForModificationProcessor(context: Context?, requestIntent: Intent?) :
    ConnectedProcessor<SelectedSaleDocument, ModifiedSaleDoc>(context, requestIntent) {
    /**
     * Holds the value from the last store call, or null before store runs.
     */
    private var modifiedSaleDocData: SelectedSaleDocument? = null
    private val communicationService: ServerSession = ServiceLocator.getCommunicationService()
    private val processorName = "GetInvoiceForModificationProcessor"


    private fun buildRequest(): ApiRequest<ModifiedSaleDoc> {
        val request = ApiRequest<ModifiedSaleDoc>()
        val headers: MutableMap<ApiRequest.RequestKey, String?> = HashMap()
        // The id comes from the "INVOICE_MODIFIED_ID" long extra and is sent as text. For example,
        // 42 becomes "42". A missing extra sends "-1".
        headers[ApiRequest.RequestKey.InvoiceId] =
            intent.getLongExtra("INVOICE_MODIFIED_ID", -1).toString() + ""

        request.headers = headers
        request.params = ApiRequest.ApiOperation.GetInvoiceForModification
        request.type = ModifiedSaleDoc::class.java


        return request
    }


    @Throws(CommunicationException::class, ServerBizException::class)
    override fun fetchPage(): ModifiedSaleDoc = communicationService.execute(buildRequest())

    override fun getResultIntent(): Intent {

        val result = Intent()
        result.putExtra("MODIFIED_INVOICE_DATA_LIST", modifiedSaleDocData)
        return result
    }

    override fun getTag(): String? = null
    override fun getKey() = processorName
    override fun getRequiredStatuses(): List<String> = ArrayList<String>()
    override fun getStartRes() = R.string.label_ok_button
    override fun getTitleRes() = R.string.caption_load_invoice
    /**
     * Fixed at one, because each run fetches a single invoice.
     */
    override fun getProcessedCount() = 1
    override fun getSuccessMessage(): String {
        return context.getString(R.string.invoice_for_modification)
    }

    override fun prepare() {}
    @Throws(BusinessException::class)
    override fun convert(serverModel: ModifiedSaleDoc): SelectedSaleDocument {
        // A BusinessException from toData is not rethrown as is. It is replaced by whatever
        // MissingPolicyHelper.attachSaleDocMissPolicies builds from the server model and the
        // original exception. A result of another type fails the cast uncaught.
        return try {
            serverModel.toData() as SelectedSaleDocument
        } catch (exc: BusinessException) {
            throw MissingPolicyHelper.attachSaleDocMissPolicies(serverModel, exc)
        }
    }
    override fun store(clientData: SelectedSaleDocument) {
        modifiedSaleDocData = clientData
    }


}
