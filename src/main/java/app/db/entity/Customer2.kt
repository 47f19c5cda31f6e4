package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * FK_CSMR_PARENT references this same table with CASCADE. Deleting a parent customer removes the
 * whole subtree and everything cascading from each customer.
 */
@Entity(
    tableName = Customer2.TABLE_NAME,
    indices = [
        Index("SRV_PK", unique = true),
        Index("FK_CSMR_PARENT"),
        Index("FK_LKP_TYPE")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CSMR_PARENT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"]
        )
    ]
)
class Customer2 {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER"
    }
}
