package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * NAME is unique, so each name maps to at most one node.
 */
@Entity(
    tableName = "TBL_DM_REGISTRY_NODE",
    indices = [Index(value = ["NAME"], unique = true)]
)
data class RegistryNode(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val nodeId: Int=0,
    @ColumnInfo(name = "NAME")val name: String,
    @ColumnInfo(name = "CREATE_DATE", defaultValue = "CURRENT_TIMESTAMP") val createDate: Long?,
    @ColumnInfo(name = "CHANGE_DATE", defaultValue = "CURRENT_TIMESTAMP") val changeDate: Long?
) {
    /**
     * Uses table and column names rather than property names.
     */
    override fun toString(): String =
        "TBL_DM_REGISTRY_NODE(_id=$nodeId, NAME=$name, CREATE_DATE=$createDate, CHANGE_DATE=$changeDate)"
}
