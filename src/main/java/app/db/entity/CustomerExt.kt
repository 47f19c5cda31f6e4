package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both unique indexes allow at most one extension row per customer and one per GUID. The row is
 * deleted with its customer.
 */
@Entity(
    tableName = CustomerExt.TABLE_NAME,
    indices = [
        Index("GUID", unique = true),
        Index("FK_CUSTOMER", unique = true)
    ],
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class CustomerExt(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER_EXT"
    }
}
