package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * SRV_PK is unique. Deleting a customer removes its sales accounts, which in turn depends on the
 * delete actions of tables pointing at them.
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
)
