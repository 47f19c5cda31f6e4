/*
 * Room entity recording an UnexecutedActReason against a TourItemActivity, with optional links to
 * a receipt, a cold definitive invoice, a TellaTec2 row, a SalesAssignment, a PelriVo row, a
 * location and two Lookup values. It also stores an operation date and a description.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Three links cascade: deleting the Receipt2, the TourItemActivity or the UnexecutedActReason
 * removes this row. The other seven take no action, so a ColdDefinitiveInvoice2, TellaTec2,
 * SalesAssignment, PelriVo, Location2 or either Lookup row still referenced here cannot be deleted
 * while foreign keys are enforced. Each constrained column has its own index.
 */
@Entity(
    tableName = "TBL_DM_TRTM_ACT_UNEXEC_REASON_INF",
    foreignKeys = [
        ForeignKey(entity = Receipt2::class, parentColumns = ["_id"], childColumns = ["FK_RECEIPT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = ColdDefinitiveInvoice2::class, parentColumns = ["_id"], childColumns = ["FK_COLD_DEFINITIVE_INVOICE"]),
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        ForeignKey(entity = TellaTec2::class, parentColumns = ["_id"], childColumns = ["FK_ORDER_ASSIGNMENT"]),
        ForeignKey(entity = TourItemActivity::class, parentColumns = ["_id"], childColumns = ["FK_TRTM_ACT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = UnexecutedActReason::class, parentColumns = ["_id"], childColumns = ["FK_UNEXEC_ACT_REASON"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = SalesAssignment::class, parentColumns = ["_id"], childColumns = ["FK_SALES_ASSIGNMENT"]),
        ForeignKey(entity = PelriVo::class, parentColumns = ["_id"], childColumns = ["FK_RETURN_PERMIT"]),
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_FAIL_ACTION"]),
        ForeignKey(entity = Location2::class, parentColumns = ["_id"], childColumns = ["FK_LOCATION"])
    ],
    indices = [
        Index("FK_RECEIPT"),
        Index("FK_COLD_DEFINITIVE_INVOICE"),
        Index("FK_LKP_DEVICE_MOBILE_DATA_STATE"),
        Index("FK_ORDER_ASSIGNMENT"),
        Index("FK_TRTM_ACT"),
        Index("FK_UNEXEC_ACT_REASON"),
        Index("FK_SALES_ASSIGNMENT"),
        Index("FK_RETURN_PERMIT"),
        Index("FK_LKP_FAIL_ACTION"),
        Index("FK_LOCATION")
    ]
)
/**
 * FK_LKP_SENDING_STATUS and FK_SURVEY_INSTANCE have neither a constraint nor an index, so their
 * values go unchecked and lookups by them scan the table. All columns but id are nullable, and a
 * null reference passes every foreign key check.
 */
class TrtmActUnexecReasonInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_RECEIPT") var fkReceipt: Long? = null,
    @ColumnInfo(name = "FK_COLD_DEFINITIVE_INVOICE") var fkColdDefinitiveInvoice: Long? = null,
    @ColumnInfo(name = "FK_LKP_DEVICE_MOBILE_DATA_STATE") var fkLkpDeviceMobileDataState: Long? = null,
    @ColumnInfo(name = "FK_ORDER_ASSIGNMENT") var fkOrderAssignment: Long? = null,
    @ColumnInfo(name = "FK_TRTM_ACT") var fkTrtmAct: Long? = null,
    @ColumnInfo(name = "FK_UNEXEC_ACT_REASON") var fkUnexecActReason: Long? = null,
    @ColumnInfo(name = "FK_SALES_ASSIGNMENT") var fkSalesAssignment: Long? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT") var fkReturnPermit: Long? = null,
    @ColumnInfo(name = "FK_LKP_FAIL_ACTION") var fkLkpFailAction: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_LKP_SENDING_STATUS") var fkLkpSendingStatus: Long? = null,
    @ColumnInfo(name = "FK_SURVEY_INSTANCE") var fkSurveyInstance: Long? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
