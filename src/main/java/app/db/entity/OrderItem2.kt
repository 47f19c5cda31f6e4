/*
 * Declares the Room table TBL_DM_ORDER_ITEM, the line items of an Order2. Each line points at a
 * PrdtMeasurementInfo row, a sales area, an inventory row, a pack and a pack item. A line may also
 * point at another OrderItem2 as its parent and at the SalesPolicy2 it was granted under through
 * FK_SLPLCY_FREE_PRODUCT_POLICY. Deleting the order deletes its items by cascade.
 * OrderSalesPolicyResult rows in turn cascade from these items.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Each of the ten foreign key columns is indexed. FK_ORDER_ITEM_PARENT points back into this same
 * table with no delete action, so a parent item cannot be deleted on its own while a child
 * references it. When the whole Order2 is deleted, the cascade removes parent and child in the
 * same statement. SQLite runs its NO ACTION check at the end of that statement, finds no dangling
 * reference, and the delete succeeds.
 */
@Entity(
    tableName = "TBL_DM_ORDER_ITEM",
    indices = [
        Index(value = ["FK_LKP_TYPE"]),
        Index(value = ["FK_TRACKING_FACTOR_COLLECTION"]),
        Index(value = ["FK_ORDER"]),
        Index(value = ["FK_PRDT_MEUN"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_ORDER_ITEM_PARENT"]),
        Index(value = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
        Index(value = ["FK_PRODUCT_INVENTORY"]),
        Index(value = ["FK_PRODUCT_PACK"]),
        Index(value = ["FK_PRODUCT_PACK_ITEM"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"]),
        ForeignKey(
            entity = TrackingFactorCollection2::class, parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"]),
        ForeignKey(
            entity = Order2::class, parentColumns = ["_id"], childColumns = ["FK_ORDER"],
            onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = PrdtMeasurementInfo::class, parentColumns = ["_id"],
            childColumns = ["FK_PRDT_MEUN"]),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"]),
        ForeignKey(
            entity = OrderItem2::class, parentColumns = ["_id"],
            childColumns = ["FK_ORDER_ITEM_PARENT"]),
        ForeignKey(
            entity = SalesPolicy2::class, parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
        ForeignKey(
            entity = ProductInventory2::class, parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_INVENTORY"]),
        ForeignKey(
            entity = NorriLia2::class, parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK"]),
        ForeignKey(
            entity = PrdtItemNorriLia::class, parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK_ITEM"])
    ]
)
/**
 * QUANTITY, FEE, PRICE, NET_PRICE and the amount columns are independent Doubles, and the schema
 * does not tie them together. PRODUCT_PACK_QUANTITY is text. FREE_PRODUCT_CONDITION_ROW_ID and
 * PRICE_BASED_UNIT_REF are Longs with no foreign key, so nothing checks them against another
 * table. An id of 0 lets SQLite assign the next rowid on insert. A child item must store that
 * returned id in FK_ORDER_ITEM_PARENT, so the parent has to be inserted first.
 */
class OrderItem2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_ORDER") var fkOrder: Long? = null,
    @ColumnInfo(name = "FK_PRDT_MEUN") var fkPrdtMeun: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_ORDER_ITEM_PARENT") var fkOrderItemParent: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_INVENTORY") var fkProductInventory: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK") var fkProductPack: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK_ITEM") var fkProductPackItem: Long? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "FREE_PRODUCT_CONDITION_ROW_ID") var freeProductConditionRowId: Long? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "IS_RECOMMENDED") var isRecommended: Int? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null,
    @ColumnInfo(name = "PRICE_BASED_UNIT_REF") var priceBasedUnitRef: Long? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "PRODUCT_PACK_QUANTITY") var productPackQuantity: String? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null
)
