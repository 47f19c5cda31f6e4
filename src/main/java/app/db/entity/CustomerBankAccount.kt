package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Bank accounts are deleted with either their bank or their customer. SRV_PK is unique, one local
 * row per server key.
 */
@Entity(
    tableName = CustomerBankAccount.TABLE_NAME,
    indices = [
        Index("FK_BANK"),
        Index("FK_CSMR"),
        Index("SRV_PK", unique = true)
    ],
    foreignKeys = [
        ForeignKey(
            entity = Bank2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_BANK"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class CustomerBankAccount {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER_BANK_ACCOUNT"
    }
}
