/*
 * Holds a policy interpretation with optional reference ids and converts it only outward into
 * PolicyInterpretationData; fromData always throws UnsupportedOperationException. toData wraps
 * each id in a stub object from app.model2 with just that id set, and turns the two integer codes
 * into values through the fromValue lookups of ForcedPlanTarget and PlanBenefit.
 */
package com.sg.norsalor.processor.model.product

import app.model2.ContactLink
import app.model2.Customer2
import app.model2.Product2
import app.model2.Profile
import app.model2.SalesArea2
import app.model4.ForcedPlanTarget
import app.model4.PlanBenefit
import app.model4.PolicyInterpretationData
import com.sg.norsalor.processor.model.ModelConvertor

class PolicyInterpretation(
    val productId: Long?,
    val customerId: Long ?,
    val salesAreaId: Long ?,
    val salesTypeId: Long ?,
    val paymentAgreementId: Long ?,
    private val targetDocuments: Int,
    val policyType: Int,
    private val interpretation: String,
    private val isManual:Boolean,
    private val settlementRespite: Int ?,
) : ModelConvertor<PolicyInterpretationData > {
    override fun fromData(clientData: PolicyInterpretationData ?) {
        throw UnsupportedOperationException("Not implemented operation")
    }

    /**
     * productId is required here: a null productId makes the !! throw NullPointerException. Every
     * other id is optional, and a null id gives a null reference rather than an empty stub; for
     * example salesTypeId 5 yields a SalesArea2 whose linkedId is 5.
     */
    override fun toData(): PolicyInterpretationData
    = PolicyInterpretationData(
        null,
        product = Product2().apply { amount = this@PolicyInterpretation.productId!! },
        customer = customerId?.let { Customer2().apply { serverId = this@PolicyInterpretation.customerId } },
        salesArea = salesAreaId?.let { ContactLink().apply { secondId = salesAreaId } },
        salesType = salesTypeId?.let { SalesArea2().apply { linkedId = salesTypeId } },
        paymentAgreement = paymentAgreementId?.let { Profile().apply { ownerId = paymentAgreementId } },
        interpretablePolicyTargetDocument = ForcedPlanTarget.fromValue(targetDocuments),
        policyType = PlanBenefit.fromValue(policyType),
        title = interpretation,
        isManual = isManual,
        settlementRespite = settlementRespite
    )
}
