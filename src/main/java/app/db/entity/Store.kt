/*
 * Maps TBL_DM_STORE: a named, coded store that belongs to a Plants row.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting the plant deletes its stores, and SRV_PK is unique. A store still named by a
 * ColdNonDefinitiveInvoice2 through FK_STORE, which is NO_ACTION, makes that cascade fail, and
 * with it the plant delete.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = Plants::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PLANTS"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["FK_PLANTS"]),
    ],
    tableName = "TBL_DM_STORE"
)
class Store(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_PLANTS") var fkPlants: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
