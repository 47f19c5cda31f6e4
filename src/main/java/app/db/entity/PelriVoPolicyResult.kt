/*
 * Maps TBL_DM_RETURN_PERMIT_POLICY_RESULT. Each row links a SalesPolicy2 to a PelriVo, and
 * optionally to one of its PelriVoItem lines, with a numeric value, a title, an amount and integer
 * flags.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * All three keys cascade, whereas in LatestInvoicePolicyResult the policy key does not. Deleting a
 * SalesPolicy2 row therefore removes every result here that used it. Deleting a PelriVo reaches
 * these rows both directly and through its items.
 */
@Entity(
   tableName = "TBL_DM_RETURN_PERMIT_POLICY_RESULT",
   indices = [
      Index("FK_SLPLCY"),
      Index("FK_RETURN_PERMIT"),
      Index("FK_RETURN_PERMIT_ITEM"),
   ],
   foreignKeys = [
      ForeignKey(
         entity = SalesPolicy2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLPLCY"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = PelriVo::class,
         parentColumns = ["_id"],
         childColumns = ["FK_RETURN_PERMIT"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = PelriVoItem::class,
         parentColumns = ["_id"],
         childColumns = ["FK_RETURN_PERMIT_ITEM"],
         onDelete = ForeignKey.CASCADE
      ),
   ]
)
/**
 * VALUE and AMOUNT are Double here, whereas LatestInvoicePolicyResult stores them as String.
 */
class PelriVoPolicyResult(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SLPLCY") var fkSlplcy: Long? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT") var fkReturnPermit: Long? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT_ITEM") var fkReturnPermitItem: Long? = null,
    @ColumnInfo(name = "AMOUNT") var amount: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "IS_ALLOTMENTED") var isAllotmented: Int? = null,
    @ColumnInfo(name = "IS_FIXED") var isFixed: Int? = null,
    @ColumnInfo(name = "IS_VALUE_CHANGED") var isValueChanged: Int? = null,
    @ColumnInfo(name = "IS_VIEWABLE") var isViewable: Int? = null,
    @ColumnInfo(name = "VALUE") var value: Double? = null,
    @ColumnInfo(name = "VALUE_TITLE") var valueTitle: String? = null
)
