/*
 * Room access to registry nodes: a suspending batch upsert, and a lookup of a node's id by its
 * name.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.db.entity.RegistryNode

@Dao
interface RegistryNodeDao {
    @Upsert
    suspend fun upsertRegistryNodes(tbl_dm_registry_nodes: List<RegistryNode>)

    @Query("SELECT _id FROM TBL_DM_REGISTRY_NODE WHERE name = :name")
    suspend fun findIdByName(name: String?): Int
}
