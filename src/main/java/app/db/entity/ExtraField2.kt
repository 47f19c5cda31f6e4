/*
 * Room entity for a titled field with a Lookup type and an IS_MANDATORY flag, keyed locally by id
 * and also by server SRV_PK.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The SRV_PK index is unique, so a second row with the same server key violates it. SQLite treats
 * nulls as distinct, so rows without SRV_PK never clash.
 */
@Entity(
    tableName = "TBL_DM_EXTRA_FIELD",
    foreignKeys = [
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_TYPE"])
        ],
    indices = [Index("SRV_PK", unique = true), Index("FK_LKP_TYPE")]
)
class ExtraField2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "TITLE") var title: String? = null,
    @ColumnInfo(name = "IS_MANDATORY") var isMandatory: Int? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
