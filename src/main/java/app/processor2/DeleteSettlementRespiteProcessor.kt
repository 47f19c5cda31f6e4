/*
 * Deletes a settlement respite on the server and then closes the matching local summary. The
 * respite data is read from the intent when the object is built. toRequest pairs that data's
 * server key with the current sales office's server id, sendRequest wraps the result in an
 * ApiRequest, and validateResult closes the summary by the local id. All hooks override
 * CoaAwareProcessor, which decides when they run.
 */
package app.processor2

import android.content.Context
import android.content.Intent
import android.os.Build
import app.http.CoaAwareProcessor
import app.sales.ServiceLocator as SASLocator
import app.model2.DrataNoSettlementRespiteData
import app.network.ApiRequest
import app.session.ServerSession
import app.session.ServiceLocator
import app.util.SessionManager
import com.sg.norsalor.R
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.processor.model.DeleteSettlementRespiteRequest

class DeleteSettlementRespiteProcessor(context: Context, requestIntent: Intent) :
    CoaAwareProcessor<Unit, DeleteSettlementRespiteRequest, Unit>(context, requestIntent) {

    private val communicationService: ServerSession = ServiceLocator.getCommunicationService()
    private val settlementRespiteService = SASLocator.getSummaryRepository()
    private val processorName = "DeleteSettlementRespiteRequestProcessor"
    /**
     * Read eagerly, so building the processor throws a NullPointerException when the extra is
     * missing. On older versions the `as?` also turns an extra of another type into null, which
     * hits the same `!!`.
     */
    private val requestData: DrataNoSettlementRespiteData = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requestIntent.getSerializableExtra(
            "SETTLEMENT_RESPITE_REQUEST",
            DrataNoSettlementRespiteData::class.java
        )
    } else {
        // Android 13 and later use the typed getSerializableExtra overload, and older versions
        // fall back to the deprecated untyped one.
        @Suppress("DEPRECATION")
        requestIntent.getSerializableExtra("SETTLEMENT_RESPITE_REQUEST") as? DrataNoSettlementRespiteData
    })!!


    fun onPreExecute() {}

    /**
     * The client model is ignored, and the request is built only from the intent data and the
     * session. `serverId!!` throws when the current sales office has no server id.
     */
    override fun toRequest(clientModel: Unit?): DeleteSettlementRespiteRequest {
        return DeleteSettlementRespiteRequest(
            requestData.drataNoSrvPk,
            SessionManager.getInstance().currentSalesOffice.serverId!!
        )
    }

    override fun sendRequest(serverModel: DeleteSettlementRespiteRequest) {
        val request = ApiRequest<DeleteSettlementRespiteRequest>()
        request.params = ApiRequest.ApiOperation.DeleteSettlementRespiteRequest
        request.body = serverModel
        request.type = DeleteSettlementRespiteRequest::class.java
        // The response body is ignored, so validateResult always receives no data.
        communicationService.executeAs(request, Unit.javaClass)
    }

    /**
     * Returns true whenever closeSummary returns normally. A BusinessException from closeSummary
     * propagates to the caller.
     */
    @Throws(BusinessException::class)
    override fun validateResult(responseData: Unit?): Boolean {

        // Closes by the local drataNoId, while the server request used drataNoSrvPk.
        settlementRespiteService.closeSummary(requestData.drataNoId, null)
        return true
    }

    override fun createResultIntent(): Intent = Intent()

    override fun getTitle(): String = "Delete SettlementRespite Request failed."
    override fun getProcessorName(): String = processorName
    override fun getRequiredStatuses(): List<String>? = null
    override fun getStartMessageRes() = R.string.sending_delete_settlement_respite_request
    override fun getSuccessMessageRes() = R.string.send_delete_settlement_respite_request_succeeded
    override fun loadInput() {
        onPreExecute()
    }
}
