/*
 * Maps TBL_DM_RETURN_PERMIT_ITEM, the line rows of a PelriVo. Each line references a product, a
 * MeasurementUnit2, a sales area, a Lookup type, a free-product SalesPolicy2, a return reason and
 * a tracking factor collection. It holds a quantity, a fee, price parts, an item index and a
 * parent index.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Only FK_RETURN_PERMIT cascades, so lines are deleted with their PelriVo row, and
 * PelriVoPolicyResult rows that reference a line are deleted with that line. The other seven keys
 * have no onDelete, so a Product2, MeasurementUnit2, SalesPolicy2 or ReturnReason2 row still used
 * by a line cannot be deleted.
 */
@Entity(
   tableName = "TBL_DM_RETURN_PERMIT_ITEM",
   indices = [
      Index("FK_RETURN_PERMIT"),
      Index("FK_PRODUCT"),
      Index("FK_MEUN"),
      Index("FK_SLAR"),
      Index("FK_LKP_TYPE"),
      Index("FK_SLPLCY_FREE_PRODUCT_POLICY"),
      Index("FK_RETURN_REASON"),
      Index("FK_TRACKING_FACTOR_COLLECTION")
   ],
   foreignKeys = [
      ForeignKey(
         entity = PelriVo::class,
         parentColumns = ["_id"],
         childColumns = ["FK_RETURN_PERMIT"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = Product2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_PRODUCT"],
      ),
      ForeignKey(
         entity = MeasurementUnit2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_MEUN"],
      ),
      ForeignKey(
         entity = SalesArea2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLAR"],
      ),
      ForeignKey(
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_TYPE"],
      ),
      ForeignKey(
         entity = SalesPolicy2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLPLCY_FREE_PRODUCT_POLICY"],
      ),
      ForeignKey(
         entity = ReturnReason2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_RETURN_REASON"],
      ),
      ForeignKey(
         entity = TrackingFactorCollection2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_TRACKING_FACTOR_COLLECTION"],
      )
   ]
)
/**
 * ITEM_INDEX is an Int but PARENT_ITEM_INDEX is a String, so matching a line to its parent needs a
 * conversion, and neither column is unique or constrained. The unit key here is FK_MEUN into
 * MeasurementUnit2, while PelriVoRequestItem2 uses FK_PRDT_MEUN into PrdtMeasurementInfo.
 * PRICE_BASED_UNIT_REF is a plain Long with no foreign key.
 */
class PelriVoItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_RETURN_PERMIT") var fkReturnPermit: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_MEUN") var fkMeun: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "FK_RETURN_REASON") var fkReturnReason: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "ITEM_INDEX") var itemIndex: Int? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "PARENT_ITEM_INDEX") var parentItemIndex: String? = null,
    @ColumnInfo(name = "FREE_PRODUCT_CONDITION_ROW_ID") var freeProductConditionRowId: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_UNIT_REF") var priceBasedUnitRef: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null
)
