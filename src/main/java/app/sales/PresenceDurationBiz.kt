/*
 * Records enter and exit times for tour items as presence records stored through
 * ExtraPresenceDurationDao, and sums them into a total duration. setEnterTime creates a record
 * holding only a start date and refuses if hasOpenPresence is true. setExitTime sets the end date
 * on the record found for the tour item and refuses if hasOpenPresence is false, so enter and exit
 * calls have to alternate. Each write uses this object's own TransactionManager, as reset, DAO
 * call, commit.
 */
package app.sales

import app.dao2.ExtraPresenceDurationDao
import app.model2.PaymentAgreement2
import app.service.TourItemService
import app.tour.presence.ExtraPresenceDurationDaoImpl
import app.tour3.TourActivityDao
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.dao.exception.CreateException
import com.sg.norsalor.dao.exception.UpdateException
import transaction.TransactionManager
import java.util.Date

class PresenceDurationBiz : TourItemService {

    private val presenceDurationDao: ExtraPresenceDurationDao
    private val transactionManager = TransactionManager()

    init {
        // Both DAOs are built on sessions from this object's TransactionManager, so their writes
        // are committed only through it.
        val session = transactionManager.getSession()
        val tourActivityDao = TourActivityDao(transactionManager.getSession())
        presenceDurationDao = ExtraPresenceDurationDaoImpl(session, tourActivityDao)
    }

    override fun getOpenPresenceDuration(tourItemId: Long): PaymentAgreement2 {
        return presenceDurationDao.findByTourItemId(tourItemId);
    }

    override fun computeDuration(tourItemId: Long, calculateNotCompleted: Boolean): Long {
        val presenceDurationDataList = presenceDurationDao.findAllByTourItemId(tourItemId)
        var totalDuration: Long = 0
        for (presenceDuration in presenceDurationDataList) {
            // Records without a start date are always skipped. Records without an end date are
            // skipped unless calculateNotCompleted is true. Example: a closed interval from 10:00
            // to 10:30 plus an open one started at 11:00, at 11:15 with the flag true, gives 30 +
            // 15 = 45 minutes, returned as 2,700,000 ms.
            if (presenceDuration.startDate == null || (!calculateNotCompleted && presenceDuration.endDate == null)) {
                continue
            }
            // an interval without an exit time is counted up to now
            val endDate = presenceDuration.endDate ?: Date()
            // A start later than its end date, or later than now, adds a negative amount to the
            // total.
            totalDuration += endDate.time - presenceDuration.startDate!!.time
        }
        return totalDuration
    }

    @Throws(BusinessException::class)
    override fun setExitTime(tourItemId: Long, exitTime: Date) {
        if (!hasOpenPresence(tourItemId)) {
            throw BusinessException("presence duration enter time does not inserted", null)
        }
        val extraPresenceDuration = getOpenPresenceDuration(tourItemId)
        extraPresenceDuration.endDate = exitTime
        updatePresenceDuration(extraPresenceDuration)
    }

    /**
     * Passes the DAO's last id through, which may be null.
     */
    override fun getActiveTourItemId(): Long? {
        return presenceDurationDao.findLastId()
    }

    @Throws(BusinessException::class)
    override fun setEnterTime(tourItemId: Long, enterTime: Date) {
        if (hasOpenPresence(tourItemId)) {
            throw BusinessException("presence duration enter time already inserted", null)
        }
        val presenceDuration = PaymentAgreement2()
        presenceDuration.parentId = tourItemId
        presenceDuration.startDate = enterTime
        insertPresenceDuration(presenceDuration)
    }

    /**
     * Neither insert nor update has a finally step, so transactionManager.init is never called in
     * this class. Exceptions other than the caught DAO type are passed on unwrapped.
     */
    @Throws(BusinessException::class)
    fun insertPresenceDuration(extraPresenceDurationData: PaymentAgreement2) {
        try {
            transactionManager.reset()
            presenceDurationDao.create(extraPresenceDurationData)
            transactionManager.commit()
        } catch (createException: CreateException) {
            transactionManager.commitQuietly()
            throw BusinessException(createException)
        }
    }

    @Throws(BusinessException::class)
    fun updatePresenceDuration(extraPresenceDurationData: PaymentAgreement2) {
        try {
            transactionManager.reset()
            presenceDurationDao.update(extraPresenceDurationData)
            transactionManager.commit()
        } catch (updateException: UpdateException) {
            transactionManager.commitQuietly()
            throw BusinessException(updateException)
        }
    }

    override fun hasOpenPresence(tourItemId: Long): Boolean {
        return presenceDurationDao.existsByTourItemId(tourItemId)
    }

}
