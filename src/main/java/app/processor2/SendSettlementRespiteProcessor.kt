/*
 * Sends a settlement respite request to the server and, on success, closes the matching local
 * summary with the quantity the server returns. The request data is read once, at construction,
 * from the SETTLEMENT_RESPITE_REQUEST intent extra. loadInput hands that same object on. toRequest
 * maps it to IssueSettlementRespiteRequest with the current sales office's server id. sendRequest
 * posts it through the shared server session. validateResult applies the result locally. The
 * result intent carries no extras.
 */
package app.processor2

import android.content.Context
import android.content.Intent
import android.os.Build
import app.http.CoaAwareProcessor
import app.model2.DrataNoSettlementRespiteData
import app.network.ApiRequest
import app.network.ApiRequest.ApiOperation
import app.sales.ServiceLocator
import app.session.CommunicationServiceFactory
import app.session.ServerSession
import app.util.SessionManager
import com.sg.norsalor.R
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.processor.model.IssueSettlementRespiteRequest
import com.sg.norsalor.processor.model.SendSettlementRespiteResult

class SendSettlementRespiteProcessor(context: Context, requestIntent: Intent)
    : CoaAwareProcessor<DrataNoSettlementRespiteData, IssueSettlementRespiteRequest, SendSettlementRespiteResult>(context, requestIntent) {

    private val communicationService: ServerSession = CommunicationServiceFactory.getCommunicationService()
    private val respiteBiz = ServiceLocator.getSummaryRepository()
    private val processorName = "SendSettlementRespiteRequestProcessor"
    /**
     * Construction throws NullPointerException if the extra is missing, or if on older API levels
     * it is not a DrataNoSettlementRespiteData. From API 33 on, the typed getter is used.
     */
    private val requestModel: DrataNoSettlementRespiteData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requestIntent.getSerializableExtra("SETTLEMENT_RESPITE_REQUEST", DrataNoSettlementRespiteData::class.java)!!
    } else {
        @Suppress("DEPRECATION")
        (requestIntent.getSerializableExtra("SETTLEMENT_RESPITE_REQUEST") as? DrataNoSettlementRespiteData)!!
    }

    override fun createResultIntent(): Intent {
        return Intent()
    }

    override fun getTitle(): String {
        return "Send settlement respite request failed."
    }

    override fun getProcessorName(): String {
        return processorName
    }

    override fun getRequiredStatuses(): MutableList<String>? {
        return null
    }

    override fun getStartMessageRes(): Int {
        return R.string.send_settlement_respite_pending_message;
    }

    override fun getSuccessMessageRes(): Int {
        return R.string.send_settlement_respite_success_message;
    }

    override fun toRequest(clientModel: DrataNoSettlementRespiteData): IssueSettlementRespiteRequest {
        // Throws NullPointerException if settlementRespiteValue is null. The office id is read
        // from the session at the moment of this call, not at construction.
        return IssueSettlementRespiteRequest(
            clientModel.drataNoSrvPk,
            clientModel.settlementRespiteValue!!,
            SessionManager.getInstance().currentSalesOffice.serverId
        )
    }

    override fun loadInput(): DrataNoSettlementRespiteData {
        return requestModel
    }

    @Throws(BusinessException::class)
    override fun validateResult(responseData: SendSettlementRespiteResult): Boolean {
        // The server is addressed by drataNoSrvPk, but the local summary is closed by the
        // client-side drataNoId.
        respiteBiz.closeSummary(requestModel.drataNoId, responseData.newQuantity)
        // Reports success whenever closeSummary returns; a BusinessException from closeSummary
        // propagates instead of returning false.
        return true
    }

    override fun sendRequest(serverModel: IssueSettlementRespiteRequest?): SendSettlementRespiteResult {
        val apiRequest = ApiRequest<IssueSettlementRespiteRequest>().apply {
            setParams(ApiOperation.IssueSettlementRespiteRequest)
            setType(IssueSettlementRespiteRequest::class.java)
            setBody(serverModel)
        }
        // The reply is requested as SendSettlementRespiteResult and handed to validateResult
        // unchanged.
        return communicationService.executeAs(apiRequest, SendSettlementRespiteResult::class.java)
    }

}
