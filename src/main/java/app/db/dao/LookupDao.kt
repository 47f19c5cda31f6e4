/*
 * Room access to TBL_GN_LOOKUP: a suspending batch upsert of Lookup rows and a suspending
 * full-table read.
 */
package app.db.dao

import app.db.entity.Lookup
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface LookupDao {
    @Upsert
    suspend fun upsert2(tbl_gn_lookups: List<Lookup>)

    @Query("SELECT * FROM TBL_GN_LOOKUP")
    suspend fun getAll(): List<Lookup>
}
