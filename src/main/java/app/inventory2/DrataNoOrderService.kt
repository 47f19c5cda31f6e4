/*
 * Sends a ProductDrataNo to the server, either to calculate it or to submit it as a priced order,
 * and records a document's upload state locally. Each direct call logs the ServerSession in as the
 * current user and executes one ApiRequest. It then logs out in a finally block, so the session
 * ends even when the call throws. Submissions routed through COA skip that login and logout and
 * carry the token in the request path instead.
 */
package app.inventory2

import android.content.Context
import app.network.ApiRequest
import app.network.ApiRequest.ApiOperation
import app.network.ApiRequest.RequestKey
import app.service.SummaryRepository
import app.session.ServerSession
import app.sales.result.UploadState
import app.sales.sync.DrataNoSyncService
import app.util.AppUtils
import app.util.SessionManager
import com.sg.norsalor.processor.model.OrderResponseResult
import com.sg.norsalor.processor.model.ProductDrataNo
import java.util.EnumMap

class DrataNoOrderService(private val service: ServerSession,
                           private val context: Context,
                           private val orderBiz: SummaryRepository) : DrataNoSyncService {

    // Maps the upload state to the code stored as the document's sending attribute
    private fun stateToCode(state: UploadState): String {
        return when (state) {
            UploadState.SENDING -> "3"
        }
    }

    /**
     * The session id is the current user's srvPk, an underscore, then the device's Android id, so
     * srvPk 42 gives 42_ followed by that id.
     */
    private fun authenticate() {
        val sessionId =
                SessionManager.instance.getCurrentUser().srvPk.toString() +
                        '_' + AppUtils.getAndroidId(context)
        service.initialize(context, sessionId, SessionManager.instance.getCurrentUser().password)
    }

    /**
     * Does nothing unless SessionManager reports a logged-in user.
     */
    private fun clearRemoteSession() {
        if (!SessionManager.instance.isLoggedIn) {
            return
        }
        service.logout(context)
    }

    override suspend fun sendDrataNo(drataNo: ProductDrataNo): ProductDrataNo {
        authenticate()
        val request = ApiRequest<ProductDrataNo>()
        request.body = drataNo
        request.type = ProductDrataNo::class.java
        request.params = ApiOperation.CalculateOrder

        // The session is closed whether executeAs returns or throws.
        val resultDoc = try {
            service.executeAs(request, drataNo.javaClass)
        } finally {
            clearRemoteSession()
        }
        // A null response throws NullPointerException here instead of being returned.
        return resultDoc!!
    }

    override suspend fun updateSyncState(guid: String?, newState: UploadState) {
        // Writes the state's code under SENDING_SALES_DOC_TYPE for the document with this guid.
        orderBiz.setClientNames(guid, "SENDING_SALES_DOC_TYPE", stateToCode(newState))
    }

    override suspend fun submitOrder(
        drataNo: ProductDrataNo, callThroughCoa: Boolean, coaAuthenticationToken: String,
        suppressWarnings: Boolean, coaSuppressWarnings: Boolean,
        suppressCapacityCheckWarnings: Boolean
    ): OrderResponseResult {
        if (!callThroughCoa) {
            authenticate()
        }
        val request: ApiRequest<ProductDrataNo>
        request = ApiRequest<ProductDrataNo>()
        request.body = drataNo
        request.type = ProductDrataNo::class.java
        request.params = ApiOperation.PricedOrder
        if (callThroughCoa) {
            request.isRetryable = true
            request.setPath(coaAuthenticationToken)
        }
        // Each flag is sent as the string true or false, and EnumMap keeps the keys in enum order.
        val headers: MutableMap<RequestKey, String> = EnumMap<RequestKey, String>(
                RequestKey::class.java)
        headers[RequestKey.SuppressWarnings] = suppressWarnings.toString()
        headers[RequestKey.CoaSuppressWarnings] = coaSuppressWarnings.toString()
        headers[RequestKey.SuppressCapacityCheckWarnings] = suppressCapacityCheckWarnings.toString()
        request.headers = headers
        val responseResult: OrderResponseResult? = try {
            service.executeAs(request,
                    OrderResponseResult::class.java)
        } finally {
            // Logs out only when this call logged in, which matches the check before authenticate
            // above.
            if (!callThroughCoa) {
                clearRemoteSession()
            }
        }
        return responseResult!!
    }

}
