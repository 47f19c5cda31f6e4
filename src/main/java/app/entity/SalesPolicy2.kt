/*
 * Room entity for a sales policy identified by SRV_PK. It holds two Lookup references, for
 * enforcement and effect type, and stores its definitive, free-product-confirmation and deletion
 * flags as integers.
 */
package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.db.entity.Lookup

/**
 * Neither foreign key sets onDelete, so while keys are enforced a Lookup row still referenced here
 * cannot be deleted. The unique SRV_PK index still allows several rows whose SRV_PK is null.
 */
@Entity(
    tableName = "TBL_DM_SALES_POLICY",
    indices = [
        Index("SRV_PK", unique = true),
        Index("FK_LKP_ENFORCEMENT"),
        Index("FK_LKP_EFFECTTYPE")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_ENFORCEMENT"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_EFFECTTYPE"]
        )
    ]
)
/**
 * The column default 0 for IS_DELETED applies only when an insert omits the column. Room inserts
 * bind isDeleted, so its null Kotlin default is stored as NULL.
 */
class SalesPolicy2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_LKP_ENFORCEMENT") var fkLkpEnforcement: Long? = null,
    @ColumnInfo(name = "FK_LKP_EFFECTTYPE") var fkLkpEffecttype: Long? = null,
    @ColumnInfo(name = "IS_DEFINITIVE") var isDefinitive: Int? = null,
    @ColumnInfo(name = "IS_NEED_TO_CONFIRM_FREE_PRODUCT") var isNeedToConfirmFreeProduct: Int? = null,
    @ColumnInfo(name = "TITLE") var title: String? = null,
    @ColumnInfo(name = "TYPE") var typeValue: Int? = null,
    @ColumnInfo(name = "TYPE_TITLE") var typeTitle: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
