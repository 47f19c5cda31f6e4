/*
 * Holds one policy interpretation: a required product, optional customer, sales and payment
 * context, target document, benefit type, title, manual flag and settlement respite.
 */
package app.model4

import app.model2.Customer2
import app.model2.Identifiable
import app.model2.Profile
import app.model2.ContactLink
import app.model2.Product2
import app.model2.SalesArea2

data class PolicyInterpretationData(
    val id: Long?,
    val product: Product2,
    val customer: Customer2?,
    val salesArea: ContactLink?,
    val salesType: SalesArea2?,
    val paymentAgreement: Profile?,
    val interpretablePolicyTargetDocument: ForcedPlanTarget,
    val policyType: PlanBenefit,
    val title: String,
    val isManual: Boolean,
    val settlementRespite: Int?
) : Identifiable {
    /**
     * Identity is the nullable id alone; the second id is always null.
     */
    override fun getFirstId(): Long? {
        return id
    }

    override fun getSecondId(): Long? {
        return null
    }
}
