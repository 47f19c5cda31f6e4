/*
 * Room entity storing a string value for a RegistryNode, optionally scoped to a User2 row through
 * FK_USR.
 */
package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Neither link cascades, so a node or user that still has values cannot be deleted while foreign
 * keys are enforced. No unique index spans FK_USR and FK_REGN, so one node may hold several values
 * for the same user.
 */
@Entity(
    tableName = "TBL_DM_REGISTRY_VALUE",
    foreignKeys = [
        ForeignKey(entity = User2::class, parentColumns = ["_id"], childColumns = ["FK_USR"]),
        ForeignKey(entity = RegistryNode::class, parentColumns = ["_id"], childColumns = ["FK_REGN"])],
    indices = [Index("FK_USR"), Index("FK_REGN")]
)
data class RegistryValue(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val valueId: Int=0,
    @ColumnInfo(name = "VALUE") val stringValue: String,
    @ColumnInfo(name = "FK_USR") val usrFk: Int? = null,
    @ColumnInfo(name = "FK_REGN") val registryId: Int,
    @ColumnInfo(name = "CREATE_DATE", defaultValue = "CURRENT_TIMESTAMP") val lastCreatedTime: Long?,
    @ColumnInfo(name = "CHANGE_DATE", defaultValue = "CURRENT_TIMESTAMP") val lastModifiedTime: Long?
) {
    override fun toString(): String =
        "TBL_DM_REGISTRY_VALUE(_id=$valueId, VALUE=$stringValue, FK_USR=$usrFk, FK_REGN=$registryId, CREATE_DATE=$lastCreatedTime, CHANGE_DATE=$lastModifiedTime)"
}
