/*
 * Maps TBL_DM_RETURN_INVOICE_REPLACED_ITEM. Each row records a quantity and fee in a
 * PrdtMeasurementInfo unit, with an optional tracking factor collection, against a ReturnInvoice2
 * and one of its ReturnInvoiceItem lines.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting the ReturnInvoice2 or ReturnInvoiceItem row removes these rows. The
 * TrackingFactorCollection2 and PrdtMeasurementInfo keys do not cascade, so those rows cannot be
 * deleted while a row here references them.
 */
@Entity(
    tableName = "TBL_DM_RETURN_INVOICE_REPLACED_ITEM",
    foreignKeys = [
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"]
        ),
        ForeignKey(
            entity = PrdtMeasurementInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRDT_MEUN"]
        ),
        ForeignKey(
            entity = ReturnInvoice2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_RETURN_INVOICE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ReturnInvoiceItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_RETURN_INVOICE_ITEM"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("FK_TRACKING_FACTOR_COLLECTION"),
        Index("FK_PRDT_MEUN"),
        Index("FK_RETURN_INVOICE"),
        Index("FK_RETURN_INVOICE_ITEM")
    ]
)
/**
 * The two invoice keys are constrained independently, so nothing checks that
 * FK_RETURN_INVOICE_ITEM belongs to the invoice in FK_RETURN_INVOICE.
 */
class ReturnInvoiceReplacedItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_PRDT_MEUN") var fkPrdtMeun: Long? = null,
    @ColumnInfo(name = "FK_RETURN_INVOICE") var fkReturnInvoice: Long? = null,
    @ColumnInfo(name = "FK_RETURN_INVOICE_ITEM") var fkReturnInvoiceItem: Long? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
