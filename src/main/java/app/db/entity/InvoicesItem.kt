package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Items are removed with their LatestInvoicesInfo2 row, which is itself removed when its customer
 * is deleted. FK_ITEM_PARENT references this same table without a cascade, so a parent item can't
 * be deleted on its own while children point at it. Return invoice items also reference this
 * table, and deleting a referenced item fails.
 */
@Entity(
    tableName = "TBL_DM_INVOICES_ITEM",
indices = [
    Index(value = ["FK_LKP_PRODUCT_TYPE"]),
    Index(value = ["FK_TRACKING_FACTOR_COLLECTION"]),
    Index(value = ["FK_LKP_TYPE"]),
    Index(value = ["FK_ITEM_PARENT"]),
    Index(value = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
    Index(value = ["FK_PRODUCT_PACK"]),
    Index(value = ["FK_PRODUCT_PACK_ITEM"]),
    Index(value = ["FK_INVOICES_INFO"])
],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_PRODUCT_TYPE"]
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"]
        ),
        ForeignKey(
            entity = InvoicesItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ITEM_PARENT"]
        ),
        ForeignKey(
            entity = SalesPolicy2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]
        ),
        ForeignKey(
            entity = NorriLia2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK"]
        ),
        ForeignKey(
            entity = PrdtItemNorriLia::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK_ITEM"]
        ),
        ForeignKey(
            entity = LatestInvoicesInfo2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_INVOICES_INFO"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class InvoicesItem
