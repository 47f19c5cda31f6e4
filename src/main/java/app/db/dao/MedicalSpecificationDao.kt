/*
 * Declares the medical specification table operations: delete every row, batch upsert returning
 * row ids, and a suspending lookup by product that yields null when no row matches.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.entity.MedicalSpecificationEntity

@Dao
interface MedicalSpecificationDao {

    @Query("delete from TBL_DM_MEDICAL_SPECIFICATION")
    fun deleteAll()

    @Upsert
    fun upsertMedicalSpecifications(medicalSpecificationList: List<MedicalSpecificationEntity>): List<Long>

    @Query("SELECT * FROM TBL_DM_MEDICAL_SPECIFICATION WHERE TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT = :productId")
    suspend fun findByProduct(productId: Long): MedicalSpecificationEntity?

}
