/*
 * Room entity for a named registry key that RegistryValue rows point to through FK_REGN, and the
 * unique NAME index allows only one node per key.
 */
package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "TBL_DM_REGISTRY_NODE",
    indices = [Index(value = ["NAME"], unique = true)]
)
data class RegistryNode(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val nodeId: Int=0,
    @ColumnInfo(name = "NAME")val key: String,
    @ColumnInfo(name = "CREATE_DATE", defaultValue = "CURRENT_TIMESTAMP") val createdAt: Long?,
    @ColumnInfo(name = "CHANGE_DATE", defaultValue = "CURRENT_TIMESTAMP") val changedAt: Long?
) {
    /**
     * Prints the column names instead of the property names that the data class would print.
     */
    override fun toString(): String =
        "TBL_DM_REGISTRY_NODE(_id=$nodeId, NAME=$key, CREATE_DATE=$createdAt, CHANGE_DATE=$changedAt)"
}
