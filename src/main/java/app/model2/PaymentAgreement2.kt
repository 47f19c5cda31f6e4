package app.model2

import java.util.Date

class PaymentAgreement2 : Identifiable {
    var id: Long? = null
    /**
     * Throws NullPointerException when id has not been set, so read firstId only after assigning
     * id.
     */
    override val firstId: Long
        get() = this.id!!
    override val secondId: Long?
        get() = null
    var parentId: Long? = null
    var startDate: Date? = null
    var endDate: Date? = null
}
