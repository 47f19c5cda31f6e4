/*
 * Payment agreement with a parent link and a date range; getFirstId throws NullPointerException
 * while id is still null.
 */
package app.model2

import java.util.Date

class PaymentAgreement2 : Identifiable {
    var id: Long? = null
    override fun getFirstId(): Long = this.id!!
    override fun getSecondId(): Long? = null
    var parentId: Long? = null
    var startDate: Date? = null
    var endDate: Date? = null
}
