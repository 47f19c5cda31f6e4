/*
 * Room table TBL_DM_ORDER_ASSIGNMENT_SALES_POLICY_RESULT, with the same columns as
 * OrderSalesPolicyResult. Each row is tied to a TellaTec2 header and optionally to one
 * TellaTecItem line. Deleting either parent removes its results by cascade, so deleting a header
 * reaches them both directly and through its lines.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * The three foreign key columns are indexed. The SalesPolicy2 link has no delete action, so a
 * policy with results here cannot be deleted, while a null FK_SLPLCY is accepted.
 */
@Entity(
    tableName = "TBL_DM_ORDER_ASSIGNMENT_SALES_POLICY_RESULT",
    indices = [
        Index(value = ["FK_ORDER_ASSIGNMENT"]),
        Index(value = ["FK_ORDER_ASSIGNMENT_ITEM"]),
        Index(value = ["FK_SLPLCY"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = TellaTec2::class, parentColumns = ["_id"],
            childColumns = ["FK_ORDER_ASSIGNMENT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = TellaTecItem::class, parentColumns = ["_id"],
            childColumns = ["FK_ORDER_ASSIGNMENT_ITEM"], onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = SalesPolicy2::class, parentColumns = ["_id"], childColumns = ["FK_SLPLCY"])
    ]
)
/**
 * AMOUNT and VALUE are independent Doubles, and VALUE_TITLE is free text. The four IS_ flags are
 * Int columns with no schema default.
 */
class TellaTecSalesPolicyResult(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_ORDER_ASSIGNMENT") var fkOrderAssignment: Long? = null,
    @ColumnInfo(name = "FK_ORDER_ASSIGNMENT_ITEM") var fkOrderAssignmentItem: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY") var fkSlplcy: Long? = null,
    @ColumnInfo(name = "AMOUNT") var amount: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "IS_ALLOTMENTED") var isAllotmented: Int? = null,
    @ColumnInfo(name = "IS_FIXED") var isFixed: Int? = null,
    @ColumnInfo(name = "IS_VALUE_CHANGED") var isValueChanged: Int? = null,
    @ColumnInfo(name = "IS_VIEWABLE") var isViewable: Int? = null,
    @ColumnInfo(name = "VALUE") var value: Double? = null,
    @ColumnInfo(name = "VALUE_TITLE") var valueTitle: String? = null
)
