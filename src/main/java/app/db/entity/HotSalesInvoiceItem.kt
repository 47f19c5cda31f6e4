/*
 * Maps one line of a hot sales invoice. The line points at its HotSalesInvoice2 header through
 * FK_HSI_INVOICE and carries quantity, fee, price and amount columns, plus references to the
 * measurement info, sales area, free-product policy and product pack. Lines can hang under another
 * line of the same table through FK_INVOICE_ITEM_PARENT, and HsiPolicyResult rows can point at a
 * single line. Deleting the header deletes its lines, which in turn deletes their policy results.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * FK_INVOICE_ITEM_PARENT references this same table without a cascade. Deleting a line that other
 * lines still name as parent is therefore refused, unless those children go in the same statement,
 * as they do when the whole invoice is deleted. Only FK_HSI_INVOICE cascades. Every key column has
 * a single-column index and none is unique, so one invoice may repeat the same FK_PRDT_MEUN.
 */
@Entity(
    tableName = "TBL_DM_HOT_SALES_INVOICE_ITEM",
    indices = [
        Index(value = ["FK_LKP_TYPE"]),
        Index(value = ["FK_TRACKING_FACTOR_COLLECTION"]),
        Index(value = ["FK_HSI_INVOICE"]),
        Index(value = ["FK_PRDT_MEUN"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_INVOICE_ITEM_PARENT"]),
        Index(value = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
        Index(value = ["FK_PRODUCT_PACK"]),
        Index(value = ["FK_PRODUCT_PACK_ITEM"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"]
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"]
        ),
        ForeignKey(
            entity = HotSalesInvoice2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_HSI_INVOICE"],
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
            entity = HotSalesInvoiceItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_INVOICE_ITEM_PARENT"]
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
        )
    ]
)
/**
 * PRODUCT_PACK_QUANTITY is text while QUANTITY is a Double, so a pack count compared or sorted in
 * SQL follows text rules, where '10' sorts before '9'. FREE_PRODUCT_CONDITION_ROW_ID and
 * PRICE_BASED_UNIT_REF hold ids with no declared foreign key or index, so the database never
 * checks them against any table.
 */
class HotSalesInvoiceItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_HSI_INVOICE") var fkHsiInvoice: Long? = null,
    @ColumnInfo(name = "FK_PRDT_MEUN") var fkPrdtMeun: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_INVOICE_ITEM_PARENT") var fkInvoiceItemParent: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK") var fkProductPack: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK_ITEM") var fkProductPackItem: Long? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FREE_PRODUCT_CONDITION_ROW_ID") var freeProductConditionRowId: Long? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "PRODUCT_PACK_QUANTITY") var productPackQuantity: String? = null,
    @ColumnInfo(name = "IS_RECOMMENDED") var isRecommended: Int? = null,
    @ColumnInfo(name = "PRICE_BASED_UNIT_REF") var priceBasedUnitRef: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
