/*
 * Declares the Room table TBL_DM_SALES_ASSIGNMENT_ITEM, the lines of a SalesAssignment. Each line
 * names a Product2, a MeasurementUnit2, a sales area and a type Lookup. It may also name a
 * SalesPolicy2 through FK_SLPLCY_FREE_PRODUCT_POLICY, a pack and a pack item. Deleting the
 * assignment deletes its lines by cascade.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * All eight foreign key columns are indexed, and only FK_SALES_ASSIGNMENT cascades. A product,
 * unit, area, policy, pack or pack item referenced by any line therefore cannot be deleted.
 * FK_TRACKING_FACTOR_COLLECTION is stored with no foreign key or index.
 */
@Entity(
    tableName = "TBL_DM_SALES_ASSIGNMENT_ITEM",
    indices = [
        Index(value = ["FK_SALES_ASSIGNMENT"]),
        Index(value = ["FK_PRODUCT"]),
        Index(value = ["FK_MEUN"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_LKP_TYPE"]),
        Index(value = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
        Index(value = ["FK_PRODUCT_PACK"]),
        Index(value = ["FK_PRODUCT_PACK_ITEM"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = SalesAssignment::class, parentColumns = ["_id"],
            childColumns = ["FK_SALES_ASSIGNMENT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = Product2::class, parentColumns = ["_id"], childColumns = ["FK_PRODUCT"]),
        ForeignKey(
            entity = MeasurementUnit2::class, parentColumns = ["_id"], childColumns = ["FK_MEUN"]),
        ForeignKey(
            entity = SalesArea2::class,  parentColumns = ["_id"], childColumns = ["FK_SLAR"]),
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_TYPE"]),
        ForeignKey(
            entity = SalesPolicy2::class, parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
        ForeignKey(
            entity = NorriLia2::class, parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK"]),
        ForeignKey(
            entity = PrdtItemNorriLia::class, parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK_ITEM"])
    ]
)
/**
 * ITEM_INDEX and PARENT_ITEM_INDEX are plain Int columns with no foreign key or uniqueness. The
 * schema does not keep ITEM_INDEX unique within an assignment and does not check that a
 * PARENT_ITEM_INDEX value matches any line, and deletes do not follow these values. OrderItem2 and
 * TellaTecItem use a self-referencing foreign key instead. Inserting with id 0 lets SQLite assign
 * the rowid. The money columns are independent Doubles.
 */
class SalesAssignmentItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SALES_ASSIGNMENT") var fkSalesAssignment: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_MEUN") var fkMeun: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK") var fkProductPack: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK_ITEM") var fkProductPackItem: Long? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FREE_PRODUCT_CONDITION_ROW_ID") var freeProductConditionRowId: Long? = null,
    @ColumnInfo(name = "ITEM_INDEX") var itemIndex: Int? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "PARENT_ITEM_INDEX") var parentItemIndex: Int? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null,
    @ColumnInfo(name = "PRICE_BASED_UNIT_REF") var priceBasedUnitRef: Long? = null,
    @ColumnInfo(name = "PRODUCT_PACK_QUANTITY") var productPackQuantity: String? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null
)
