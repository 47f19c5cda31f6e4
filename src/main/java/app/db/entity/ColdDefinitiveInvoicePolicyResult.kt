/*
 * Maps TBL_DM_COLD_DEFINITIVE_INVOICE_POLICY_RESULT: one stored outcome of a SalesPolicy2 for a
 * ColdDefinitiveInvoice2, optionally narrowed to one of its items, with an amount, a value and a
 * title.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * All three parents cascade, so a row disappears when its policy, its invoice or its item is
 * deleted. Deleting an invoice removes its results both directly and through its cascading items.
 * Each link is indexed for those deletes.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = SalesPolicy2::class, parentColumns = ["_id"], childColumns = ["FK_SLPLCY"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ColdDefinitiveInvoice2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_COLD_DEFINITIVE_INVOICE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ColdDefinitiveInvoiceItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_COLD_DEFINITIVE_INVOICE_ITEM"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("FK_SLPLCY"),
        Index("FK_COLD_DEFINITIVE_INVOICE"),
        Index("FK_COLD_DEFINITIVE_INVOICE_ITEM")
    ],
    tableName = "TBL_DM_COLD_DEFINITIVE_INVOICE_POLICY_RESULT"
)
/**
 * The IS_* columns are Int?, so any integer or NULL is accepted and nothing limits them to 0 and
 * 1. A null FK_COLD_DEFINITIVE_INVOICE_ITEM passes the foreign-key check, so the row then refers
 * only to the whole invoice.
 */
class ColdDefinitiveInvoicePolicyResult(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SLPLCY") var fkSlplcy: Long? = null,
    @ColumnInfo(name = "FK_COLD_DEFINITIVE_INVOICE") var fkColdDefinitiveInvoice: Long? = null,
    @ColumnInfo(name = "FK_COLD_DEFINITIVE_INVOICE_ITEM") var fkColdDefinitiveInvoiceItem: Long? = null,
    @ColumnInfo(name = "AMOUNT") var amount: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "IS_ALLOTMENTED") var isAllotmented: Int? = null,
    @ColumnInfo(name = "IS_FIXED") var isFixed: Int? = null,
    @ColumnInfo(name = "IS_VALUE_CHANGED") var isValueChanged: Int? = null,
    @ColumnInfo(name = "IS_VIEWABLE") var isViewable: Int? = null,
    @ColumnInfo(name = "VALUE") var value: Double? = null,
    @ColumnInfo(name = "VALUE_TITLE") var valueTitle: String? = null
)
