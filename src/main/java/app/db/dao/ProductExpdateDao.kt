/*
 * Room DAO for the TBL_DM_PRODUCT_EXPDATE_INF table, scoped by sales office: it bulk-upserts
 * ProductExpDate sets, deletes one source type's rows for an office, checks whether rows exist and
 * lists a product's rows.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.entity.ProductExpDate
import app.entity.SourceType

@Dao
interface ProductExpdateDao{

    @Upsert
    fun upsertAll(productExpDates: Set<ProductExpDate>)

    @Query("DELETE FROM TBL_DM_PRODUCT_EXPDATE_INF WHERE SOURCE_TYPE = :source AND FK_SLOF = :salesOfficeId")
    fun deleteBySourceAndSalesOffice(source: SourceType, salesOfficeId: Long): Unit


    /**
     * A null plantId or storeId drops that filter, so (5, null, 9) matches any office-5 row with
     * store 9 in any plant; LIMIT 1 stops at the first match.
     */
    @Query(""" SELECT EXISTS (SELECT * FROM TBL_DM_PRODUCT_EXPDATE_INF WHERE FK_SLOF = :salesOfficeId 
                AND ((:plantId IS NOT NULL AND FK_PLANT = :plantId) OR :plantId IS NULL) 
                AND ((:storeId IS NOT NULL AND FK_STORE = :storeId) OR :storeId IS NULL) LIMIT 1)
        """)
    suspend fun existsBySalesOffice(salesOfficeId: Long, plantId: Long?, storeId: Long?): Boolean

    @Query("SELECT * FROM TBL_DM_PRODUCT_EXPDATE_INF WHERE FK_PRODUCT = :productId AND FK_SLOF = :salesOfficeId")
    fun getByProductAndSalesOffice(productId: Long, salesOfficeId: Long): List<ProductExpDate>
}
