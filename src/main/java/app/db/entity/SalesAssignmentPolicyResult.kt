/*
 * Maps TBL_DM_SALES_ASSIGNMENT_POLICY_RESULT: a stored SalesPolicy2 outcome for a SalesAssignment
 * or one of its items, with the same columns as the cold invoice result tables.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * All three links cascade, so deleting the policy, the assignment or the item deletes the result.
 * Deleting a SalesAssignment also reaches ColdNonDefinitiveInvoice2 rows through their own
 * cascade, and from there the invoice's items and results.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = SalesPolicy2::class, parentColumns = ["_id"], childColumns = ["FK_SLPLCY"], onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SalesAssignment::class, parentColumns = ["_id"], childColumns = ["FK_SALES_ASSIGNMENT"], onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SalesAssignmentItem::class, parentColumns = ["_id"], childColumns = ["FK_SALES_ASSIGNMENT_ITEM"], onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("FK_SLPLCY"),
        Index("FK_SALES_ASSIGNMENT"),
        Index("FK_SALES_ASSIGNMENT_ITEM")
    ],
    tableName = "TBL_DM_SALES_ASSIGNMENT_POLICY_RESULT"
)
/**
 * The flags are Int? and accept any integer or NULL. AMOUNT and VALUE are independent doubles.
 */
class SalesAssignmentPolicyResult(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SLPLCY") var fkSlplcy: Long? = null,
    @ColumnInfo(name = "FK_SALES_ASSIGNMENT") var fkSalesAssignment: Long? = null,
    @ColumnInfo(name = "FK_SALES_ASSIGNMENT_ITEM") var fkSalesAssignmentItem: Long? = null,
    @ColumnInfo(name = "AMOUNT") var amount: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "IS_ALLOTMENTED") var isAllotmented: Int? = null,
    @ColumnInfo(name = "IS_FIXED") var isFixed: Int? = null,
    @ColumnInfo(name = "IS_VALUE_CHANGED") var isValueChanged: Int? = null,
    @ColumnInfo(name = "IS_VIEWABLE") var isViewable: Int? = null,
    @ColumnInfo(name = "VALUE") var value: Double? = null,
    @ColumnInfo(name = "VALUE_TITLE") var valueTitle: String? = null
)
