package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * SRV_PK is unique, so a second row with the same value fails to insert unless a conflict strategy
 * replaces it. A replace would delete the old row first, and that delete cascades to its invoice
 * items. Deleting a customer removes its rows, and those deletes cascade to the items. The other
 * parents don't cascade and block their own deletion while referenced.
 */
@Entity(
    tableName = "TBL_DM_LATEST_INVOICES_INFO",
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["FK_SLTP"]),
        Index(value = ["FK_LKP_PAYER_TYPE"]),
        Index(value = ["FK_SLACC_ACCOUNT"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_ADRS"]),
        Index(value = ["FK_CUSTOMER"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = SalesType2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLTP"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_PAYER_TYPE"]
        ),
        ForeignKey(
            entity = SalesAccount2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLACC_ACCOUNT"]
        ),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"]
        ),
        ForeignKey(
            entity = Address::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ADRS"]
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class LatestInvoicesInfo2
