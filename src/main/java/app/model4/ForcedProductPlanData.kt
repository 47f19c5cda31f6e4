package app.model4

import app.model2.Identifiable
import java.util.Date

data class ForcedProductPlanData(
    val id: Long? = null,
    val srvPk: Long,
    val number: String,
    val salesOfficeId: Long,
    val brokerId: Long?,
    val fromDate: Date,
    val toDate: Date,
    val forcedProductPlanItems: List<ForcedProductPlanItemData>,
    // No source fills it yet: the expiry threshold that marks the plan's products as far from expiration.
    val threshold: Date? = null
) : Identifiable {
    /**
     * The server key is the primary identity; the local id stays null until stored.
     */
    override fun getFirstId(): Long = srvPk

    override fun getSecondId(): Long? = id
}
