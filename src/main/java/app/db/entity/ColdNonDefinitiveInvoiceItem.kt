/*
 * Maps TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM: a line of a ColdNonDefinitiveInvoice2 with
 * quantity, fee, price and amount columns, and links to the measurement unit, sales area, tracking
 * factors, free-product policy and product pack. Items can nest, because FK_INVOICE_ITEM_PARENT
 * points at another row of this same table. ColdNonDefinitiveInvoicePolicyResult rows cascade from
 * an item.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Eleven foreign keys, each indexed. The invoice link and FK_SALES_ASSIGNMENT_ITEM cascade, so
 * deleting either parent removes the item. The self-reference is NO_ACTION, which SQLite checks
 * when the statement ends. Deleting a parent item alone, while a child item still names it,
 * therefore fails. Deleting the whole invoice removes parent and children within the same
 * cascading statement, so it passes. FK_ORDER_ASSIGNMENT_ITEM is NO_ACTION, so a TellaTecItem
 * still referenced here cannot be deleted, whereas the header's link to TellaTec2 cascades.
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
 * The database only checks that FK_INVOICE_ITEM_PARENT names an existing row of this table. It
 * does not check which invoice that row belongs to. Compared with ColdDefinitiveInvoiceItem, this
 * row has no SRV_PK, ITEM_INDEX or return-related columns, and it adds CREATE_DATE.
 * PRODUCT_PACK_QUANTITY and SETTLEMENT_PERIOD are strings, stored as given. An id of 0 lets SQLite
 * assign the key on insert.
 */
class ColdNonDefinitiveInvoiceItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_ORDER_ASSIGNMENT_ITEM") var fkOrderAssignmentItem: Long? = null,
    @ColumnInfo(name = "FK_COLD_NON_DEFINITIVE_INVOICE") var fkColdNonDefinitiveInvoice: Long? = null,
    @ColumnInfo(name = "FK_SALES_ASSIGNMENT_ITEM") var fkSalesAssignmentItem: Long? = null,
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
    @ColumnInfo(name = "PRODUCT_PACK_QUANTITY") var productPackQuantity: String? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "PRICE_BASED_UNIT_REF") var priceBasedUnitRef: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
