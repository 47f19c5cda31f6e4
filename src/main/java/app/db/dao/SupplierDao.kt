package app.db.dao

import androidx.room.Dao
import androidx.room.MapColumn
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import app.entity.Supplier2
import app.model4.SupplierData

@Dao
interface SupplierDao {
    @Upsert
    fun upsertAll(objects: List<Supplier2>): List<Long>

    /**
     * Fetches the stable ID from the DB, performs the upsert,
     * and returns the new IDs as a List<Long> in the order the inserted items were given.
     */
    @Transaction
    fun upsertSuppliers(supplierList: List<Supplier2>): List<Long> {
        // 1. Fetch all existing suppliers for the ID lookup
        val existingSuppliers = getAll()
        // If two existing rows share a srvPk, associateBy keeps the last one, so that row's id is
        // reused.
        val srvPkToIdMap = existingSuppliers.associateBy({ it.srvPk }, { it.id })

        // 2. Populate stable IDs
        val suppliers = supplierList.map { supplier ->
            val existingId = srvPkToIdMap[supplier.srvPk]
            // Reusing the stored id makes the upsert update the existing row; an unmatched
            // supplier keeps its own id, and an id of 0 makes SQLite assign a new one.
            if (existingId != null) supplier.copy(id = existingId)
            else supplier
        }

        // 3. Perform the bulk upsert and return the new IDs
        return upsertAll(suppliers)
    }


    @Query("SELECT * FROM TBL_DM_SUPPLIER WHERE _id = :id")
    suspend fun getSupplierById(id: Long): Supplier2?

    @Query("SELECT _id as id, SRV_PK as srvPk, FULL_NAME as fullName, CODE as code FROM TBL_DM_SUPPLIER WHERE IS_DELETED = 0")
    suspend fun getActiveSummaries(): List<SupplierData>

    @Query("SELECT * FROM TBL_DM_SUPPLIER")
    fun getAll(): List<Supplier2>

    /**
     * Only these two columns are selected; the returned map pairs them by Room's map-result rules.
     */
    @Query("SELECT _id, SRV_PK FROM TBL_DM_SUPPLIER WHERE SRV_PK IN (:srvPks)")
    fun mapServerPksToIds(srvPks: List<Long>): Map<@MapColumn("SRV_PK") Long, @MapColumn("_id") Long>

    /**
     * Flags every supplier row, with no filter.
     */
    @Query("UPDATE TBL_DM_SUPPLIER SET IS_DELETED = 1")
    fun markAllDeleted()
}
