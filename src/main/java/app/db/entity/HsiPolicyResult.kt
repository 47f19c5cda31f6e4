/*
 * Maps one sales-policy result recorded against a hot sales invoice, optionally narrowed to one of
 * its lines, with the SalesPolicy2 it refers to and its amount, value and nullable Int flags.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Both invoice keys cascade, so deleting the HotSalesInvoice2 header or the referenced line
 * removes the result. FK_SLPLCY does not cascade, so a SalesPolicy2 row with results attached
 * can't be deleted. A null FK_HOT_SALES_INVOICE_ITEM passes the constraint unchecked, so a result
 * can be stored with only the invoice set.
 */
@Entity(
    tableName = "TBL_DM_HSI_POLICY_RESULT",
    indices = [
        Index(value = ["FK_HOT_SALES_INVOICE"]),
        Index(value = ["FK_HOT_SALES_INVOICE_ITEM"]),
        Index(value = ["FK_SLPLCY"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = HotSalesInvoice2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_HOT_SALES_INVOICE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = HotSalesInvoiceItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_HOT_SALES_INVOICE_ITEM"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SalesPolicy2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY"]
        )
    ]
)
class HsiPolicyResult(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_HOT_SALES_INVOICE") var fkHotSalesInvoice: Long? = null,
    @ColumnInfo(name = "FK_HOT_SALES_INVOICE_ITEM") var fkHotSalesInvoiceItem: Long? = null,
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
