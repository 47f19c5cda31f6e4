/*
 * Room table TBL_DM_RETURN_PERMIT_REQUEST_POLICY_RESULT, with the same column set as
 * OrderSalesPolicyResult. Its rows hang off PelriVoRequest2 and optionally PelriVoRequestItem2,
 * not off an order and an order item. Deleting either parent removes its results by cascade.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * All three foreign key columns are indexed. The SalesPolicy2 link has no delete action, so a
 * policy cannot be deleted while results point at it. A null FK_SLPLCY is never checked, so a
 * result may exist without a policy.
 */
@Entity(
    tableName = "TBL_DM_RETURN_PERMIT_REQUEST_POLICY_RESULT",
    indices = [
        Index(value = ["FK_RETURN_PERMIT_REQUEST"]),
        Index(value = ["FK_RETURN_PERMIT_REQUEST_ITEM"]),
        Index(value = ["FK_SLPLCY"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = PelriVoRequest2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_RETURN_PERMIT_REQUEST"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = PelriVoRequestItem2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_RETURN_PERMIT_REQUEST_ITEM"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SalesPolicy2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY"],
        ),
    ]
)
/**
 * fkReturnPermitRequest holds a PelriVoRequest2 _id, and fkReturnPermitRequestItem holds a
 * PelriVoRequestItem2 _id. The IS_ flags are Int columns with no schema default. AMOUNT and VALUE
 * are independent Doubles.
 */
class PelriVoRequestPolicyResult(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_RETURN_PERMIT_REQUEST") var fkReturnPermitRequest: Long? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT_REQUEST_ITEM") var fkReturnPermitRequestItem: Long? = null,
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
