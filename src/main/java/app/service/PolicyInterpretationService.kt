/*
 * Declares how policy interpretations are cleared, saved, loaded, counted and checked for. The
 * three queries share one PolicyInterpretationFilterData filter.
 */
package app.service

import app.model4.PolicyInterpretationData
import app.model4.PolicyInterpretationFilterData
import com.sg.norsalor.business.exception.BusinessException

interface PolicyInterpretationService : BaseService {

    @Throws(BusinessException::class)
    fun clearPolicyInterpretations()

    /**
     * Only the loader is suspend and must run in a coroutine, while count and has run
     * synchronously.
     */
    suspend fun loadPolicyInterpretations(filterData: PolicyInterpretationFilterData): List<PolicyInterpretationData>

    @Throws(BusinessException::class)
    fun savePolicyInterpretations(policyInterpretations: List<PolicyInterpretationData>)

    fun countPolicyInterpretations(filterData: PolicyInterpretationFilterData): Int

    fun hasPolicyInterpretations(filterData: PolicyInterpretationFilterData): Boolean
}
