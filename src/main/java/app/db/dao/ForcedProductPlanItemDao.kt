/*
 * Declares Room access to forced product plan items: a lookup by product within the plan matched
 * for an office and broker, and a batch upsert.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.entity.ForcedProductPlanItemEntity

@Dao
interface ForcedProductPlanItemDao {
    /**
     * When several plans match, SQLite's scalar subquery uses only its first row, so items of
     * other matching plans are left out.
     */
    @Query("""SELECT * FROM TBL_DM_FORCED_PRODUCT_PLAN_ITEM WHERE FK_PRODUCT = :productId AND 
            FK_FORCED_PRODUCT_PLAN = (SELECT _id FROM TBL_DM_FORCED_PRODUCT_PLAN 
                WHERE FK_SLOF = :salesOfficeId AND 
                (FK_MAIN_BROKER IS NULL OR FK_MAIN_BROKER = :brokerId)
            )
        """)
    suspend fun findItemsByProductAndSalesOffice(salesOfficeId: Long, brokerId: Long, productId: Long): List<ForcedProductPlanItemEntity>

    @Upsert
    fun upsertItems(objects: List<ForcedProductPlanItemEntity>): List<Long>
}
