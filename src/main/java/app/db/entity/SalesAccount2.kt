/*
 * Room table TBL_DM_SALES_ACCOUNT of accounts owned by a Customer2 row. Deleting the customer
 * deletes its accounts by cascade.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * That cascade can still fail at the end of the statement if a row elsewhere keeps pointing at a
 * removed account through FK_SLACC_ACCOUNT without being removed itself. ColdDefinitiveInvoice2
 * and SalesAssignment rows do not cascade from the customer, so they keep such a reference.
 */
@Entity(
    tableName = "TBL_DM_SALES_ACCOUNT",
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["FK_CSMR"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class, parentColumns = ["_id"], childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE)
    ]
)
class SalesAccount2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
