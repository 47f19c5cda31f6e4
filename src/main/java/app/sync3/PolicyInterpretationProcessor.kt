/*
 * Downloads policy interpretations in pages for the current sales office and replaces the stored
 * ones with them, but only when a registry setting enables it. execute checks the setting first
 * and either hands over to the base paging run or shows a message resource. prepare clears stored
 * interpretations, and fetchPage requests up to 2000 records starting at pageOffset. convert maps
 * each record with toData, and store saves the result without changing it.
 */
package app.sync3

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import com.sg.norsalor.R
import com.sg.norsalor.processor.model.product.PolicyInterpretation
import app.session.ServerSessionProvider
import dagger.hilt.android.EntryPointAccessors
import app.di.factory.BizEntryPoint
import app.http.PagedHttpProcessor
import app.http.ResultListener
import app.model4.PolicyInterpretationData
import app.network.ApiRequest
import app.service.PolicyInterpretationService
import app.service.SettingsService
import app.util.SessionManager
import java.util.EnumMap

class PolicyInterpretationProcessor(
    context: Context,
    requestIntent: Intent
) : PagedHttpProcessor<List<PolicyInterpretationData>, List<PolicyInterpretation>>(
    context,
    requestIntent
) {
    private val key = "PolicyInterpretationProcessor"
    private val communicationService = ServerSessionProvider.getInstance()

    private val policyRepository: PolicyInterpretationService = EntryPointAccessors.fromApplication(
        context,
        BizEntryPoint::class.java
    ).getPolicyInterpretationBiz()

    /**
     * This settings service is used only in execute, to read the flag that enables the download.
     */
    private val policyService: SettingsService = EntryPointAccessors.fromApplication(
        context,
        BizEntryPoint::class.java
    ).getRegistryBiz()

    @StringRes
    override fun getTitleRes(): Int {
        return R.string.policy_interpretations
    }

    override fun fetchPage(): List<PolicyInterpretation> {
        val request = toPolicyInterpretationRequest()
        val response = communicationService.execute(request)
        return response.toList()
    }

    override fun getKey() = key

    override fun getRequiredStatuses(): List<String>? {
        return null
    }

    override fun getTag(): String {
        return "Receiving policy interpretation data."
    }

    override fun getStartRes(): Int {
        return R.string.start_sending_policy_interpretation
    }

    private fun toPolicyInterpretationRequest(): ApiRequest<Array<PolicyInterpretation>> {
        val request = ApiRequest<Array<PolicyInterpretation>>()
        // The office reference, not its id, is sent as SalesOfficeId.
        val currentCyvoTro = SessionManager.getInstance().currentSalesOffice.reference
        val headers = EnumMap<ApiRequest.RequestKey, String>(ApiRequest.RequestKey::class.java)
        headers[ApiRequest.RequestKey.FromIndex] = pageOffset.toString()
        headers[ApiRequest.RequestKey.SalesOfficeId] = currentCyvoTro.toString()
        headers[ApiRequest.RequestKey.RecordCount] = "2000"
        request.headers = headers

        request.setParams(ApiRequest.ApiOperation.PolicyInterpretations)
        request.setType(Array<PolicyInterpretation>::class.java)

        return request
    }

    override fun prepare() {
        // Clearing here means stored interpretations are replaced by the downloaded ones instead
        // of merged with them.
        policyRepository.clearPolicyInterpretations()
    }

    override fun execute(processorCallback: ResultListener?, showNotifInList: Boolean) {
        // Runs only when the server is set to send the selected policies as text
        val needsTex = policyService.getSettingOrDefault("SelectedSalesPoliciesShouldBeSentToMobileAsText", false)
        if (needsTex) {
            super.execute(processorCallback, showNotifInList)
        } else {
            // In this branch no request is made and the callback passed in is not forwarded
            // anywhere.
            showMessageRes(R.string.allow_request_policy_enabled, true)
        }
    }

    override fun onFinished() {

    }

    override fun convert(serverModel: List<PolicyInterpretation>): List<PolicyInterpretationData> {
        return serverModel.map { it.toData() }
    }

    override fun store(clientData: List<PolicyInterpretationData>) {
        // Records are stored as converted, with no key remapping, unlike the pharmacy
        // specification processor.
        policyRepository.savePolicyInterpretations(clientData)
    }
}
