/*
 * Maps TBL_DM_COLD_NON_DEFINITIVE_INVOICE_POLICY_RESULT: a stored SalesPolicy2 outcome for a
 * ColdNonDefinitiveInvoice2 or one of its items, with the same columns as the definitive and
 * sales-assignment result tables.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * The invoice and item links cascade, but the policy link is NO_ACTION, unlike in
 * ColdDefinitiveInvoicePolicyResult. Deleting a SalesPolicy2 that any row here still references
 * therefore fails instead of removing the results.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = ColdNonDefinitiveInvoice2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_COLD_NON_DEFINITIVE_INVOICE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ColdNonDefinitiveInvoiceItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_COLD_NON_DEFINITIVE_INVOICE_ITEM"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SalesPolicy2::class, parentColumns = ["_id"], childColumns = ["FK_SLPLCY"],
            onDelete = ForeignKey.NO_ACTION
        )
    ],
    indices = [
        Index("FK_COLD_NON_DEFINITIVE_INVOICE"),
        Index("FK_COLD_NON_DEFINITIVE_INVOICE_ITEM"),
        Index("FK_SLPLCY")
    ],
    tableName = "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_POLICY_RESULT"
)
/**
 * Every column is nullable, so a row with a null FK_SLPLCY passes the check. The IS_* flags accept
 * any integer. AMOUNT and VALUE are separate doubles, and this class derives neither from the
 * other.
 */
class ColdNonDefinitiveInvoicePolicyResult(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_COLD_NON_DEFINITIVE_INVOICE") var fkColdNonDefinitiveInvoice: Long? = null,
    @ColumnInfo(name = "FK_COLD_NON_DEFINITIVE_INVOICE_ITEM") var fkColdNonDefinitiveInvoiceItem: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY") var fkSlplcy: Long? = null,
    @ColumnInfo(name = "AMOUNT") var amount: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "IS_ALLOTMENTED") var isAllotmented: Int? = null,
    @ColumnInfo(name = "IS_FIXED") var isFixed: Int? = null,
    @ColumnInfo(name = "IS_VALUE_CHANGED") var isValueChanged: Int? = null,
    @ColumnInfo(name = "IS_VIEWABLE") var isViewable: Int? = null,
    @ColumnInfo(name = "VALUE") var value: Double? = null,
    @ColumnInfo(name = "VALUE_TITLE") var valueTitle: String? = null
)
