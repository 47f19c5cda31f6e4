/*
 * Maps TBL_DM_PAYMENT: a payment header for a customer, recorded under a tour activity and
 * optionally a ReturnInvoice2, with a status, a sending status, a registrant and print and share
 * flags. Its PaymentItem rows cascade from it, so deleting a payment removes its items.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Eight foreign keys, each indexed. The activity, return-invoice and customer links cascade, so
 * deleting a Customer2 removes its payments and, through PaymentItem's cascade, their items. The
 * location, the registrant and the three Lookup links (mobile-data state, status and sending
 * status) are NO_ACTION, so deleting a Lookup row still used by a payment fails. A NULL in any of
 * these columns passes the check.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = TourItemActivity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TIAC"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ReturnInvoice2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_RTN_INVOICE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Location2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LOCATION"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_STATUS"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_SENDING_STATUS"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = UserCyvoTroInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF_REGISTRANT"],
            onDelete = ForeignKey.NO_ACTION
        ),
    ],
    indices = [
        Index(value = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        Index(value = ["FK_TIAC"]),
        Index(value = ["FK_RTN_INVOICE"]),
        Index(value = ["FK_CSMR"]),
        Index(value = ["FK_LOCATION"]),
        Index(value = ["FK_LKP_STATUS"]),
        Index(value = ["FK_LKP_SENDING_STATUS"]),
        Index(value = ["FK_USRSLOF_REGISTRANT"]),
    ],
    tableName = "TBL_DM_PAYMENT"
)
/**
 * FK_CURRENCY is a plain column, not a declared foreign key, so it is neither checked nor indexed.
 * IS_PRINTED and IS_SHARED are Int? and accept any integer or NULL. The header holds no amount;
 * the AMOUNT column lives in PaymentItem.
 */
class Payment2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_DEVICE_MOBILE_DATA_STATE") var fkLkpDeviceMobileDataState: Long? = null,
    @ColumnInfo(name = "FK_TIAC") var fkTiac: Long? = null,
    @ColumnInfo(name = "FK_RTN_INVOICE") var fkRtnInvoice: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_LKP_SENDING_STATUS") var fkLkpSendingStatus: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_CURRENCY") var fkCurrency: Long? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
