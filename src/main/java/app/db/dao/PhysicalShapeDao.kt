/*
 * Room DAO for the physical shape lookup table that uses soft deletes. markAllDeleted flags every
 * row, and getLookupItems then returns only the rows whose IS_DELETED is still 0. upsertSuppliers
 * matches incoming entries to stored rows by code before the upsert.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.MapColumn
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import app.entity.PhysicalShapeLookupEntity
import app.model4.PhysicalShapeLookupData

@Dao
interface PhysicalShapeDao {
    @Upsert
    fun upsertPhysicalShapes(physicalShapeLookupList: List<PhysicalShapeLookupEntity>): List<Long>

    // Entries whose code already exists keep the stored row id before the upsert.
    @Transaction
    fun upsertSuppliers(supplierList: List<PhysicalShapeLookupEntity>): List<Long> {
        // Reads every row, including flagged ones, so a previously deleted code is matched to its
        // old row.
        val existingSuppliers = getAll()
        // If two stored rows share a code, the later one in the result wins.
        val codeToIdMap = existingSuppliers.associate { it.code to it.id }
        val suppliersWithIds = supplierList.map { supplier ->
            val existingId = codeToIdMap[supplier.code]
            if (existingId != null) {
                supplier.copy(id = existingId)
            } else {
                supplier
            }
        }
        // Because matched entries now carry an existing id, the upsert updates those rows;
        // unmatched entries are inserted.
        return upsertPhysicalShapes(suppliersWithIds)
    }

    /**
     * Flags rows rather than removing them, so ids stay stable for getById and upsertSuppliers.
     */
    @Query("UPDATE TBL_DM_PHYSICAL_SHAPE_LOOKUP SET IS_DELETED = 1")
    fun markAllDeleted()

    @Query("SELECT _id as id, CODE as code, VALUE as value FROM TBL_DM_PHYSICAL_SHAPE_LOOKUP WHERE IS_DELETED = 0")
    suspend fun getLookupItems(): List<PhysicalShapeLookupData>

    /**
     * Returns null when no row has this id; deleted rows are still found.
     */
    @Query("SELECT * FROM TBL_DM_PHYSICAL_SHAPE_LOOKUP WHERE _id = :id")
    suspend fun getById(id: Long): PhysicalShapeLookupEntity?

    @Query("SELECT _id, CODE FROM TBL_DM_PHYSICAL_SHAPE_LOOKUP WHERE CODE IN (:codes)")
    fun getIdsByCodes(codes: List<Int>): Map<@JvmSuppressWildcards @MapColumn("CODE") Int, @MapColumn("_id") Long>

    /**
     * Unfiltered read, so rows flagged as deleted are included.
     */
    @Query("SELECT * FROM TBL_DM_PHYSICAL_SHAPE_LOOKUP")
    fun getAll(): List<PhysicalShapeLookupEntity>
}
