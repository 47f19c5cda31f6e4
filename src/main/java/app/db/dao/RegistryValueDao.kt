package app.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.db.entity.RegistryValue

@Dao
interface RegistryValueDao {
    /**
     * Upserts a single [RegistryValue].
     * We use the @Upsert annotation which handles both INSERT and UPDATE.
     * If a row with the same Primary Key ([valueId]) exists, it updates it.
     * If not, it inserts it.
     */
    @Upsert
    suspend fun upsertValue(value: RegistryValue)

    /**
     * Updates every value row of the given node, not a single row; it leaves the primary key and
     * the remaining columns as they were.
     */
    @Query("UPDATE TBL_DM_REGISTRY_VALUE SET VALUE = :value WHERE FK_REGN = :registryNodeId")
    suspend fun updateValue(value: String, registryNodeId: Int)
}
