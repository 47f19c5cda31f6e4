/*
 * Room table TBL_DM_SALES_AREA of named sales areas, unique by SRV_PK. Invoices, assignments and
 * item rows reference it through FK_SLAR without a delete action.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_SALES_AREA",
    indices = [Index(value = ["SRV_PK"], unique = true)]
)
class SalesArea2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
