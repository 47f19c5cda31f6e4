/*
 * Defines the Room table TBL_DM_LATEST_INVOICES_POLICY_RESULT. Each row ties a SalesPolicy2 row to
 * a LatestInvoicesInfo2 row, and optionally to one of its InvoicesItem rows. It holds a value, a
 * title and an amount as text, plus integer flags.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Deleting a LatestInvoicesInfo2 or InvoicesItem row removes the matching rows here. FK_SLPLCY has
 * no onDelete, so while foreign keys are enforced, deleting a SalesPolicy2 row that is still
 * referenced here fails. Each key column is indexed so these checks and joins do not scan the
 * whole table.
 */
@Entity(
    tableName = "TBL_DM_LATEST_INVOICES_POLICY_RESULT",
    foreignKeys = [
        ForeignKey(
            entity = LatestInvoicesInfo2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SALES_INVOICE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = InvoicesItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SALES_INVOICE_ITEM"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SalesPolicy2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY"]
        )
    ],
    indices = [
        Index("FK_SALES_INVOICE"),
        Index("FK_SALES_INVOICE_ITEM"),
        Index("FK_SLPLCY")
    ]
)
/**
 * VALUE and AMOUNT are Strings here, unlike the Double columns of PelriVoPolicyResult, so numeric
 * use needs parsing. With id = 0, SQLite assigns the key on insert, and a null foreign key is not
 * checked.
 */
class LatestInvoicePolicyResult(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SALES_INVOICE") var fkSalesInvoice: Long? = null,
    @ColumnInfo(name = "FK_SALES_INVOICE_ITEM") var fkSalesInvoiceItem: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY") var fkSlplcy: Long? = null,
    @ColumnInfo(name = "VALUE") var value: String? = null,
    @ColumnInfo(name = "VALUE_TITLE") var valueTitle: String? = null,
    @ColumnInfo(name = "AMOUNT") var amount: String? = null,
    @ColumnInfo(name = "IS_ALLOTMENTED") var isAllotmented: Int? = null,
    @ColumnInfo(name = "IS_VALUE_CHANGED") var isValueChanged: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "IS_FIXED") var isFixed: Int? = null,
    @ColumnInfo(name = "IS_VIEWABLE") var isViewable: Int? = null
)
