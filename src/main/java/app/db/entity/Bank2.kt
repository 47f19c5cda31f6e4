/*
 * Room table TBL_DM_BANK of named banks, which AccountReceiptItem references through FK_BANK.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * SRV_PK and NAME are both unique, so inserting a second bank with an existing non-null name fails
 * under Room's default abort strategy.
 */
@Entity(
    tableName = "TBL_DM_BANK",
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["NAME"], unique = true)
    ]
)
class Bank2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
