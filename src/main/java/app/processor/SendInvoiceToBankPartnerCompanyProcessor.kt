/*
 * Asks the server, through the shared communication service, to send one invoice to the bank
 * partner company, identified by the sales document key from the launching intent. No payload is
 * built: loadInput and toRequest yield Unit, and the request carries only the invoice key in a
 * header and the operation in its params.
 */
package app.processor

import com.sg.norsalor.R
import android.content.Context
import android.content.Intent
import app.http.CoaAwareProcessor
import app.network.ApiRequest
import app.session.ServiceLocator

class SendInvoiceToBankPartnerCompanyProcessor(
    context: Context,
    requestIntent: Intent
) : CoaAwareProcessor<Unit, Unit, Unit>(
    context,
    requestIntent
) {

    /**
     * Defaults to -1 when the intent lacks the extra, and that -1 is then sent as the header
     * value.
     */
    private val drataNoPk: Long = requestIntent.getLongExtra("SALES_DOC_SRV_PK", -1)
    private val communicationService = ServiceLocator.getCommunicationService()
    private val processorName = "SendInvoiceToBankPartnerCompanyProcessor"


    override fun loadInput(): Unit? {
        onBeforeSend()
        return Unit
    }

    fun onBeforeSend(){

    }

    override fun sendRequest(serverModel: Unit?) {
        val request = buildRequest()

        // The reply is read as Unit, so this processor keeps no response data.
        communicationService.executeAs(request, Unit::class.java)
    }

    override fun toRequest(serverModel: Unit?): Unit? {
        // loadInput always supplies Unit; the processor's run then sends the request once.
        return Unit
    }

    private fun buildRequest(): ApiRequest<Long> {
        val result = ApiRequest<Long>()

        // The key is sent as text, so 42 becomes the header value "42".
        result.headers = mapOf(ApiRequest.RequestKey.InvoiceId to "$drataNoPk")
        result.params = ApiRequest.ApiOperation.SendInvoiceToBankPartnerCompany
        result.type = Long::class.java

        return result
    }

    override fun validateResult(responseData: Unit?): Boolean {
        return true
    }

    fun onResultReceived(result: Unit?) {
        handleClientModel(result)
    }

    fun handleClientModel(clientModel: Unit?){
    }

    override fun createResultIntent(): Intent {
        return Intent()
    }

    override fun getTitle(): String {
        return "Receiving policy interpretation data."
    }

    override fun getProcessorName(): String {
        return processorName
    }

    override fun getRequiredStatuses(): List<String>? {
        return null
    }

    override fun getStartMessageRes(): Int {
        return R.string.handle_and_send_invoice_to_bank_partner_company
    }

    override fun getSuccessMessageRes(): Int {
        return R.string.send_invoice_tp_bank_partner_company_successfully
    }
}
