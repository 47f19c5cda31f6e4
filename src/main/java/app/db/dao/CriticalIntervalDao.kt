/*
 * Room access to the critical interval table: batch upsert, deleting every row, and a suspending
 * read of all rows.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.entity.ExpDateCriticalInterval

@Dao
interface CriticalIntervalDao {
    /**
     * Rows whose id already exists are updated; an id of 0 makes the insert generate a new one.
     */
    @Upsert
    fun upsertCriticalIntervals(criticalIntervals: List<ExpDateCriticalInterval>)

    @Query("DELETE FROM TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL")
    fun deleteAllCriticalIntervals()

    @Query("SELECT * FROM TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL")
    suspend fun findAllCriticalIntervals(): List<ExpDateCriticalInterval>
}
