/*
 * Maps one line of a return invoice, held under ReturnInvoice2 through FK_RETURN_INVOICE. It
 * carries quantity, fee, price and amount columns, waste and replacement flags, and links to a
 * PelriVoItem row and to the InvoicesItem line it relates to. Lines can nest under another line
 * through FK_INVOICE_ITEM_PARENT, and ReturnInvoicePolicyResult rows may point at a line.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * FK_RETURN_INVOICE and FK_RETURN_PERMIT_ITEM cascade, so deleting either the return invoice
 * header or the PelriVoItem row deletes the line. FK_INVOICE_ITEM does not cascade, so an
 * InvoicesItem line named here can't be deleted, even by the cascade from its LatestInvoicesInfo2
 * header, unless this line is deleted in the same statement. The self-reference through
 * FK_INVOICE_ITEM_PARENT works the same way for parent lines.
 */
@Entity(
    tableName = "TBL_DM_RETURN_INVOICE_ITEM",
    indices = [
        Index(value = ["FK_TRACKING_FACTOR_COLLECTION"]),
        Index(value = ["FK_RETURN_INVOICE"]),
        Index(value = ["FK_RETURN_PERMIT_ITEM"]),
        Index(value = ["FK_PRDT_MEUN"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_INVOICE_ITEM_PARENT"]),
        Index(value = ["FK_LKP_TYPE"]),
        Index(value = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
        Index(value = ["FK_INVOICE_ITEM"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"]
        ),
        ForeignKey(
            entity = ReturnInvoice2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_RETURN_INVOICE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = PelriVoItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_RETURN_PERMIT_ITEM"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = PrdtMeasurementInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRDT_MEUN"]
        ),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"]
        ),
        ForeignKey(
            entity = ReturnInvoiceItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_INVOICE_ITEM_PARENT"]
        ),
        ForeignKey(
            entity = InvoicesItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_INVOICE_ITEM"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"]
        ),
        ForeignKey(
            entity = SalesPolicy2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]
        )
    ]
)
/**
 * FK_RETURN_REASON, FREE_PRODUCT_CONDITION_ROW_ID and PRICE_BASED_UNIT_REF hold ids with no
 * declared foreign key or index, so the database does not check them. WASTE_SHARE_PERCENTAGE is a
 * Double, and the schema does not fix its scale (for example 0 to 1 or 0 to 100). IS_WASTE and
 * IS_REPLACED are nullable Int flags with no default.
 */
class ReturnInvoiceItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_RETURN_INVOICE") var fkReturnInvoice: Long? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT_ITEM") var fkReturnPermitItem: Long? = null,
    @ColumnInfo(name = "FK_PRDT_MEUN") var fkPrdtMeun: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_INVOICE_ITEM_PARENT") var fkInvoiceItemParent: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "FK_INVOICE_ITEM") var fkInvoiceItem: Long? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "IS_WASTE") var isWaste: Int? = null,
    @ColumnInfo(name = "WASTE_SHARE_PERCENTAGE") var wasteSharePercentage: Double? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FREE_PRODUCT_CONDITION_ROW_ID") var freeProductConditionRowId: Long? = null,
    @ColumnInfo(name = "FK_RETURN_REASON") var fkReturnReason: Long? = null,
    @ColumnInfo(name = "IS_REPLACED") var isReplaced: Int? = null,
    @ColumnInfo(name = "PRICE_BASED_UNIT_REF") var priceBasedUnitRef: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
