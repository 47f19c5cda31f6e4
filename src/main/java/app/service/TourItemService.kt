/*
 * Declares how presence at a tour item is tracked. Enter and exit times are set per item id, and
 * open presences and durations are read back from them.
 */
package app.service

import app.model2.PaymentAgreement2
import com.sg.norsalor.business.exception.BusinessException
import java.util.Date

interface TourItemService {
    fun getOpenPresenceDuration(tourItemId: Long): PaymentAgreement2

    @Throws(BusinessException::class)
    fun setEnterTime(tourItemId: Long, enterTime: Date)

    @Throws(BusinessException::class)
    fun setExitTime(tourItemId: Long, exitTime: Date)

    fun computeDuration(tourItemId: Long, calculateNotCompleted: Boolean): Long

    /**
     * Null when no tour item is active.
     */
    fun getActiveTourItemId(): Long?
    fun hasOpenPresence(tourItemId: Long) : Boolean
}
