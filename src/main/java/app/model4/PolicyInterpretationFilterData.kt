/*
 * Filters by ids or by lists of target documents and benefit types; every field is nullable, and
 * the class is Serializable.
 */
package app.model4

import java.io.Serializable

data class PolicyInterpretationFilterData(
    val productId: Long?,
    val customerId: Long?,
    val salesAreaId: Long?,
    val salesTypeId: Long?,
    val paymentAgreementId: Long?,
    val interpretablePolicyTargetDocuments: List<ForcedPlanTarget>?,
    val policyTypes: List<PlanBenefit>?
) : Serializable
