/*
 * Maps TBL_DM_RETURN_PERMIT_REQUEST_ITEM, the line rows of a PelriVoRequest2. Each line may be
 * tied to an InvoicesItem, a PrdtMeasurementInfo unit, a free-product SalesPolicy2, a return
 * reason and a parent line in the same table.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Only FK_RETURN_PERMIT_REQUEST cascades, so lines are deleted with their request.
 * FK_RETURN_PERMIT_REQUEST_ITEM_PARENT points back into this table without onDelete. Deleting a
 * single line fails while another line names it as parent. Deleting the whole request removes
 * parent and child lines in the same statement, and the check passes at the end of that statement.
 * Deleting an InvoicesItem still referenced here also fails.
 */
@Entity(
   tableName = "TBL_DM_RETURN_PERMIT_REQUEST_ITEM",
   indices = [
      Index("FK_LKP_TYPE"),
      Index("FK_TRACKING_FACTOR_COLLECTION"),
      Index("FK_RETURN_PERMIT_REQUEST"),
      Index("FK_INVOICE_ITEM"),
      Index("FK_PRDT_MEUN"),
      Index("FK_SLAR"),
      Index("FK_RETURN_PERMIT_REQUEST_ITEM_PARENT"),
      Index("FK_SLPLCY_FREE_PRODUCT_POLICY")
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
         entity = PelriVoRequest2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_RETURN_PERMIT_REQUEST"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = InvoicesItem::class,
         parentColumns = ["_id"],
         childColumns = ["FK_INVOICE_ITEM"]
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
         entity = PelriVoRequestItem2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_RETURN_PERMIT_REQUEST_ITEM_PARENT"]
      ),
      ForeignKey(
         entity = SalesPolicy2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]
      )
   ]
)
/**
 * Unlike in PelriVoItem, FK_RETURN_REASON has no foreign key or index here, so its value is not
 * checked. Each line has a PRIORITY rather than an item index, and the parent link is a row id
 * rather than the text index that PelriVoItem uses.
 */
class PelriVoRequestItem2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT_REQUEST") var fkReturnPermitRequest: Long? = null,
    @ColumnInfo(name = "FK_INVOICE_ITEM") var fkInvoiceItem: Long? = null,
    @ColumnInfo(name = "FK_PRDT_MEUN") var fkPrdtMeun: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT_REQUEST_ITEM_PARENT") var fkReturnPermitRequestItemParent: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FREE_PRODUCT_CONDITION_ROW_ID") var freeProductConditionRowId: Long? = null,
    @ColumnInfo(name = "FK_RETURN_REASON") var fkReturnReason: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_UNIT_REF") var priceBasedUnitRef: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
