/*
 * Maps one row of TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM for Room: a line of a ColdDefinitiveInvoice2
 * row. It holds a product reference, the quantity, the fee and price amounts, and links to the
 * measurement unit, sales area, free-product policy, tracking factors and product pack. Room
 * builds the table's schema, foreign keys and indices from the annotation, and it reads and writes
 * rows through the constructor properties. Deleting the parent invoice removes its items, and each
 * removed item in turn removes the ColdDefinitiveInvoicePolicyResult rows that point at it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Nine foreign keys, each with its own index so that parent deletes and joins do not scan this
 * table. Only the invoice link cascades. The other eight are NO_ACTION, which SQLite checks when
 * the statement ends, so deleting a Product2 or SalesPolicy2 row that some item still references
 * fails with a constraint error. Every foreign-key column is nullable, and SQLite skips the check
 * for a NULL value, so an item with a null FK_PRODUCT is stored without any parent.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = ColdDefinitiveInvoice2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_COLD_DEFINITIVE_INVOICE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"],
            onDelete = ForeignKey.NO_ACTION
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
            entity = SalesPolicy2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY_FREE_PRODUCT_POLICY"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"],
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
        Index(value = ["FK_COLD_DEFINITIVE_INVOICE"]),
        Index(value = ["FK_PRODUCT"]),
        Index(value = ["FK_LKP_TYPE"]),
        Index(value = ["FK_PRDT_MEUN"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
        Index(value = ["FK_TRACKING_FACTOR_COLLECTION"]),
        Index(value = ["FK_PRODUCT_PACK"]),
        Index(value = ["FK_PRODUCT_PACK_ITEM"]),
    ],
    tableName = "TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM"
)
/**
 * id defaults to 0, which Room's insert treats as unset, so SQLite assigns the next rowid.
 * FK_RETURN_PERMIT_REQUEST, FK_RETURN_PERMIT_REQUEST_ITEM_PARENT, FK_RETURN_REASON,
 * FK_INVOICE_ITEM and PRICE_BASED_UNIT_REF are ordinary columns, not declared foreign keys, so the
 * database does not check that they point at existing rows, and they are not indexed. ITEM_INDEX
 * and PARENT_ITEM_INDEX are plain integers, and no constraint ties one to the other.
 * PRODUCT_PACK_QUANTITY is stored as text, not as a number.
 */
class ColdDefinitiveInvoiceItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_COLD_DEFINITIVE_INVOICE") var fkColdDefinitiveInvoice: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_PRDT_MEUN") var fkPrdtMeun: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK") var fkProductPack: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK_ITEM") var fkProductPackItem: Long? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT_REQUEST") var fkReturnPermitRequest: Long? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT_REQUEST_ITEM_PARENT") var fkReturnPermitRequestItemParent: Long? = null,
    @ColumnInfo(name = "FREE_PRODUCT_CONDITION_ROW_ID") var freeProductConditionRowId: Long? = null,
    @ColumnInfo(name = "FK_RETURN_REASON") var fkReturnReason: Long? = null,
    @ColumnInfo(name = "FK_INVOICE_ITEM") var fkInvoiceItem: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_UNIT_REF") var priceBasedUnitRef: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null,
    @ColumnInfo(name = "ITEM_INDEX") var itemIndex: Int? = null,
    @ColumnInfo(name = "PARENT_ITEM_INDEX") var parentItemIndex: Int? = null,
    @ColumnInfo(name = "PRODUCT_PACK_QUANTITY") var productPackQuantity: String? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null
)
