/*
 * Declares the Room table TBL_DM_ORDER_ASSIGNMENT_ITEM, the lines of a TellaTec2 header. Each line
 * names a Product2, MeasurementUnit2, sales area, type Lookup, tracking factor collection,
 * inventory row, pack and pack item. A line may also name another TellaTecItem as its parent and a
 * SalesPolicy2 through FK_SLPLCY_FREE_PRODUCT_POLICY. Deleting the header deletes its lines, which
 * in turn deletes their TellaTecSalesPolicyResult rows. Compared with OrderItem2, it references
 * Product2 and MeasurementUnit2 directly instead of PrdtMeasurementInfo, and it adds SRV_PK.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * All eleven foreign key columns are indexed. FK_ORDER_ASSIGNMENT_ITEM_PARENT refers back into
 * this table with no delete action, so deleting a parent line on its own fails while a child line
 * points at it. Deleting the header cascades over parent and child in one statement, and the
 * end-of-statement check then finds no dangling reference. Product, unit, policy, inventory and
 * pack parents cannot be deleted while any line references them.
 */
@Entity(
    tableName = "TBL_DM_ORDER_ASSIGNMENT_ITEM",
    indices = [
        Index(value = ["FK_LKP_TYPE"]),
        Index(value = ["FK_TRACKING_FACTOR_COLLECTION"]),
        Index(value = ["FK_ORDER_ASSIGNMENT"]),
        Index(value = ["FK_MEUN"]),
        Index(value = ["FK_PRODUCT"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_ORDER_ASSIGNMENT_ITEM_PARENT"]),
        Index(value = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
        Index(value = ["FK_PRODUCT_INVENTORY"]),
        Index(value = ["FK_PRODUCT_PACK"]),
        Index(value = ["FK_PRODUCT_PACK_ITEM"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_TYPE"]),
        ForeignKey(
            entity = TrackingFactorCollection2::class, parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"]),
        ForeignKey(
            entity = TellaTec2::class, parentColumns = ["_id"],
            childColumns = ["FK_ORDER_ASSIGNMENT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = MeasurementUnit2::class, parentColumns = ["_id"], childColumns = ["FK_MEUN"]),
        ForeignKey(
            entity = Product2::class, parentColumns = ["_id"], childColumns = ["FK_PRODUCT"]),
        ForeignKey(
            entity = SalesArea2::class, parentColumns = ["_id"], childColumns = ["FK_SLAR"]),
        ForeignKey(
            entity = TellaTecItem::class, parentColumns = ["_id"],
            childColumns = ["FK_ORDER_ASSIGNMENT_ITEM_PARENT"]),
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
 * Inserting with id 0 lets SQLite assign the rowid, and a child line must store that id in
 * FK_ORDER_ASSIGNMENT_ITEM_PARENT. The parent line therefore has to be inserted first: inserting
 * the child with a parent id that does not exist yet fails the foreign key check.
 * PRODUCT_PACK_QUANTITY is text. FREE_PRODUCT_CONDITION_ROW_ID and PRICE_BASED_UNIT_REF have no
 * foreign key.
 */
class TellaTecItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_ORDER_ASSIGNMENT") var fkOrderAssignment: Long? = null,
    @ColumnInfo(name = "FK_MEUN") var fkMeun: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_ORDER_ASSIGNMENT_ITEM_PARENT") var fkOrderAssignmentItemParent: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_INVENTORY") var fkProductInventory: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK") var fkProductPack: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK_ITEM") var fkProductPackItem: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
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
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null
)
