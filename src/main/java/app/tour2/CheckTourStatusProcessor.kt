/*
 * Asks the server whether a tour must be removed from the handheld and returns the answer in the
 * result intent under IS_TOUR_REMOVAL_REQUIRED. fetchPage sends the tour's server key as a request
 * header. convert passes the Boolean through unchanged, and store writes it to
 * tourRemovalRequired, which getResultIntent reads. prepare does nothing, the required status list
 * is empty, and the processed count is always 0.
 */
package app.tour2

import android.content.Context
import android.content.Intent
import app.http.ConnectedProcessor
import app.network.ApiRequest
import app.network.ApiRequest.ApiOperation
import app.network.ApiRequest.RequestKey
import app.session.CommunicationServiceFactory
import app.session.ServerSession
import com.sg.norsalor.R
import com.sg.norsalor.cl.http.CommunicationException
import com.sg.norsalor.cl.http.exception.ServerBizException

class CheckTourStatusProcessor(context : Context, requestIntent: Intent) : ConnectedProcessor<Boolean, Boolean>(context, requestIntent) {

    private val processorName = "CheckTourStatus"
    private val communicationService : ServerSession = CommunicationServiceFactory.getCommunicationService()
    /**
     * Stays false until store runs, so the result intent reports false if no result
     * was applied.
     */
    private var tourRemovalRequired : Boolean = false

    override fun getTitleRes(): Int {
        return R.string.check_tour_status_title
    }

    override fun getTag(): String {
        return "Check tour status.";
    }

    override fun getKey(): String {
        return processorName
    }

    override fun getRequiredStatuses(): List<String?> {
        return listOf()
    }

    override fun getStartRes(): Int {
        return R.string.check_tour_status_start_message
    }

    override fun getResultIntent(): Intent {
        return Intent().apply {
            putExtra("IS_TOUR_REMOVAL_REQUIRED", tourRemovalRequired)
        }
    }

    override fun prepare() {
    }

    override fun store(serverResult: Boolean?) {
        // A null server result throws here, because casting null to the non-null Boolean type
        // fails.
        setTourRemovalRequired(serverResult as Boolean)
    }

    @Throws(CommunicationException::class, ServerBizException::class)
    override fun fetchPage(): Boolean? {
        // A missing TOUR_SRV_PK extra sends "-1" as the tour id header.
        val request = ApiRequest<Boolean>().apply {
            setHeaders(
                mapOf(RequestKey.TourId to intent.getLongExtra("TOUR_SRV_PK", -1L).toString())
            )
            setParams(ApiOperation.CheckMustTourBeRemovedFromHandheld)
            setType(Boolean::class.java)
        }
        return communicationService.execute(request)
    }

    override fun getProcessedCount(): Int {
        return 0;

    }

    override fun getSuccessMessage(): String {
        return context.getString(R.string.check_tour_status_success_message)
    }

    /**
     * Returns its input unchanged; convert goes through it after its own cast.
     */
    fun toBoolean(serverModel: Boolean): Boolean {
        return serverModel
    }

    fun setTourRemovalRequired(clientData: Boolean) {
        tourRemovalRequired = clientData
    }

    /**
     * Same cast rule as store: null or non-Boolean input throws.
     */
    override fun convert(o: Boolean?): Boolean? {
        return toBoolean(o as Boolean)
    }
}
