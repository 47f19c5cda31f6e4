/*
 * Declares Room access to forced product plans, filtered by sales office (FK_SLOF) and main
 * broker, where a NULL broker matches any broker. Lookups are suspend calls, while the
 * replace-insert and the delete block.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.entity.ForcedProductPlanEntity

@Dao
interface ForcedProductPlanDao {
    @Query("SELECT * FROM TBL_DM_FORCED_PRODUCT_PLAN WHERE FK_SLOF = :cyvoTroId AND " +
            "(FK_MAIN_BROKER = :currentMainBrokerId OR FK_MAIN_BROKER IS NULL)")
    /**
     * Returns the first matching row. The query has no ORDER BY, so which row that is when several
     * match is not fixed.
     */
    suspend fun getForSalesOfficeAndBroker(cyvoTroId: Long, currentMainBrokerId: Long): ForcedProductPlanEntity?

    @Query("SELECT EXISTS (SELECT * FROM TBL_DM_FORCED_PRODUCT_PLAN WHERE FK_SLOF = :cyvoTroId AND " +
            "(FK_MAIN_BROKER = :currentMainBrokerId OR FK_MAIN_BROKER IS NULL))")
    suspend fun existsForSalesOfficeAndBroker(cyvoTroId: Long, currentMainBrokerId: Long): Boolean

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertForcedProductPlan(forcedProductPlan: ForcedProductPlanEntity): Long

    @Query("delete from TBL_DM_FORCED_PRODUCT_PLAN WHERE FK_SLOF = :salesOfficeId AND " +
            "(FK_MAIN_BROKER = :brokerId OR FK_MAIN_BROKER IS NULL)")
    fun deleteBySalesOfficeAndBroker(salesOfficeId: Long, brokerId: Long)

}
