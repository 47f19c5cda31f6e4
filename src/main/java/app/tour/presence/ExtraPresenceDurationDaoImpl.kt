/*
 * Persists extra-presence periods for tour items as PaymentAgreement2 objects in
 * TBL_DM_EXTRA_PRESENCE_DURATION. It stores parentId as FK_TOUR_ITEM and the start and end dates
 * as epoch milliseconds. A period is open while ENTER_TIME is set and EXIT_TIME is null; the
 * single lookup, the existence check and the last-id search all use that condition. Cursor queries
 * close their cursor in finally, and write failures are rethrown as create or update exceptions.
 */
package app.tour.presence

import android.content.ContentValues
import android.database.Cursor
import app.base.DaoBase
import app.base.SqliteAccessor
import app.dao2.ExtraPresenceDurationDao
import app.dao2.TourItemColumns
import app.model2.PaymentAgreement2
import app.tour.columns.TourDao
import com.sg.norsalor.dao.dal.exception.DataBaseException
import com.sg.norsalor.dao.exception.CreateException
import com.sg.norsalor.dao.exception.FinderException
import com.sg.norsalor.dao.exception.UpdateException
import java.util.ArrayList
import java.util.Date
import javax.inject.Inject

class ExtraPresenceDurationDaoImpl @Inject constructor(dataSource: SqliteAccessor,
                                                       private val tourDao: TourDao) : DaoBase(dataSource), ExtraPresenceDurationDao {

    /**
     * Null dates are written as null, so an update with no endDate clears EXIT_TIME and leaves the
     * period open again.
     */
    private fun toContentValues(extraPresenceDurationData: PaymentAgreement2): ContentValues {
        val values = ContentValues()
        values.put("FK_TOUR_ITEM", extraPresenceDurationData.parentId)
        values.put("ENTER_TIME", extraPresenceDurationData.startDate?.time)
        values.put("EXIT_TIME", extraPresenceDurationData.endDate?.time)
        return values
    }

    private fun cursorToList(cursor: Cursor): List<PaymentAgreement2> {
        val extraPresenceDurationDataList = ArrayList<PaymentAgreement2>()
        while (cursor.moveToNext()) {
            extraPresenceDurationDataList.add(cursorToData(cursor))
        }
        return extraPresenceDurationDataList
    }

    /**
     * Dates stay unset when their column is null, while id and parentId are read unconditionally.
     */
    private fun cursorToData(cursor: Cursor): PaymentAgreement2 {
        val extraPresenceDurationData = PaymentAgreement2()

        extraPresenceDurationData.id = cursor.getLong(cursor.getColumnIndex("_id"))
        extraPresenceDurationData.parentId = cursor.getLong(cursor.getColumnIndex("FK_TOUR_ITEM"))
        val startDateIndex = cursor.getColumnIndex("ENTER_TIME")
        if (!cursor.isNull(startDateIndex))
            extraPresenceDurationData.startDate = Date(cursor.getLong(startDateIndex))
        val endDateIndex = cursor.getColumnIndex("EXIT_TIME")
        if (!cursor.isNull(endDateIndex))
            extraPresenceDurationData.endDate = Date(cursor.getLong(endDateIndex))
        return extraPresenceDurationData
    }

    /**
     * Returns an empty list when the tour item has no rows, open or closed.
     */
    override fun findAllByTourItemId(tourItemId: Long): List<PaymentAgreement2> {
        val selection = " FK_TOUR_ITEM = $tourItemId"
        var cursor: Cursor? = null
        try {
            cursor = database.query2("TBL_DM_EXTRA_PRESENCE_DURATION", TourItemColumns.projection, selection, null)
            return cursorToList(cursor!!)
        } finally {
            cursor?.close()
        }
    }

    /**
     * Only the first open row is mapped. If none exists, a FinderException naming FK_TOUR_ITEM and
     * the id is thrown instead of returning null.
     */
    override fun findByTourItemId(tourItemId: Long): PaymentAgreement2 {
        val selection = " FK_TOUR_ITEM = $tourItemId AND ENTER_TIME IS NOT NULL " +
                " AND EXIT_TIME IS NULL "
        var cursor: Cursor? = null
        try {
            cursor = database.query2("TBL_DM_EXTRA_PRESENCE_DURATION", TourItemColumns.projection, selection, null)
            val hasNext = cursor.moveToFirst()
            if (!hasNext) throw FinderException(null, "زمان ادامه حضور", arrayOf("FK_TOUR_ITEM"), arrayOf<Any>(tourItemId))
            return cursorToData(cursor!!)
        } finally {
            cursor?.close()
        }
    }

    /**
     * Uses the same open-period condition as findByTourItemId, counted without opening a cursor.
     */
    override fun existsByTourItemId(tourItemId: Long): Boolean {
        val selection = "FK_TOUR_ITEM = $tourItemId AND ENTER_TIME IS NOT NULL " +
                " AND EXIT_TIME IS NULL "
        return database.countEntries("TBL_DM_EXTRA_PRESENCE_DURATION", selection) > 0
    }

    override fun findLastId(): Long? {
        var cursor: Cursor? = null
        var tourItemId: Long?
        try {
            // First open tour item whose tour the tour dao accepts
            cursor = database.query2("TBL_DM_EXTRA_PRESENCE_DURATION", arrayOf("FK_TOUR_ITEM"),
                    " ENTER_TIME IS NOT NULL AND EXIT_TIME IS NULL ", null)
            // Rows come back in whatever order the query gives, so the result is the first open
            // tour item for which isTourDone returns true, or null if none does.
            while (cursor.moveToNext()) {
                tourItemId = cursor.getLong(cursor.getColumnIndex("FK_TOUR_ITEM"))
                if (tourDao.isTourDone(tourItemId))
                    return tourItemId
            }
            return null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Matches on _id, and a missing row raises nothing. Only DataBaseException is converted, into
     * an UpdateException that carries the id.
     */
    @Throws(UpdateException::class)
    override fun update(extraPresenceDurationData: PaymentAgreement2) {
        try {
            val values = toContentValues(extraPresenceDurationData)
            val where = "_id = ${extraPresenceDurationData.id}"
            database.updateRows("TBL_DM_EXTRA_PRESENCE_DURATION", values, where, null)
        } catch (e: DataBaseException) {
            throw UpdateException(e, "زمان ادامه حضور", arrayOf("_id"), arrayOf(extraPresenceDurationData.id))
        }
    }

    /**
     * The generated row id is not written back into the object.
     */
    @Throws(CreateException::class)
    override fun create(extraPresenceDurationData: PaymentAgreement2) {
        val values = toContentValues(extraPresenceDurationData)
        try {
            database.insertRow("TBL_DM_EXTRA_PRESENCE_DURATION", null, values)
        } catch (e: DataBaseException) {
            throw CreateException(e, "زمان ادامه حضور", null)
        }
    }
}
