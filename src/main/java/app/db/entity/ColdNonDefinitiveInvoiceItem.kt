package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Items cascade from their invoice and from their sales assignment item. FK_INVOICE_ITEM_PARENT
 * points back into this same table with NO_ACTION, so a parent item still referenced by child
 * items cannot be deleted on its own. Deleting the whole invoice removes both together. Order
 * assignment items and the other references also use NO_ACTION and block deleting a referenced
 * row.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = TellaTecItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ORDER_ASSIGNMENT_ITEM"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = ColdNonDefinitiveInvoice2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_COLD_NON_DEFINITIVE_INVOICE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SalesAssignmentItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SALES_ASSIGNMENT_ITEM"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = PrdtMeasurementInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRDT_MEUN"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = ColdNonDefinitiveInvoiceItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_INVOICE_ITEM_PARENT"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesPolicy2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY_FREE_PRODUCT_POLICY"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = NorriLia2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = PrdtItemNorriLia::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK_ITEM"],
            onDelete = ForeignKey.NO_ACTION
        ),
    ],
    indices = [
        Index(value = ["FK_LKP_TYPE"]),
        Index(value = ["FK_TRACKING_FACTOR_COLLECTION"]),
        Index(value = ["FK_ORDER_ASSIGNMENT_ITEM"]),
        Index(value = ["FK_COLD_NON_DEFINITIVE_INVOICE"]),
        Index(value = ["FK_SALES_ASSIGNMENT_ITEM"]),
        Index(value = ["FK_PRDT_MEUN"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_INVOICE_ITEM_PARENT"]),
        Index(value = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
        Index(value = ["FK_PRODUCT_PACK"]),
        Index(value = ["FK_PRODUCT_PACK_ITEM"]),
    ],
    tableName = "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM"
)
/**
 * Declares no fields for the eleven indexed key columns.
 */
class ColdNonDefinitiveInvoiceItem {
}
