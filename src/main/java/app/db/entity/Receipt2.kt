/*
 * Room entity for a receipt header that can hang off several parents at once: invoices of
 * different kinds, a TourItemActivity, a customer, a location and a UserCyvoTroInfo registrant,
 * plus two Lookup rows. ReceiptItem and TrtmActUnexecReasonInfo both cascade from FK_RECEIPT.
 * Removing a receipt, whether directly or through one of its cascading parents, therefore removes
 * those child rows as well.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Six links cascade: the cold definitive, latest, hot sales and cold non-definitive invoices, the
 * tour item activity and the customer. The two Lookup links, the location and the registrant do
 * not cascade, so those parents cannot be deleted while a receipt points to them and foreign keys
 * are enforced. Every constrained column has its own index.
 */
@Entity(
    tableName = "TBL_DM_RECEIPT",
    foreignKeys = [
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_STATUS"]),
        ForeignKey(entity = ColdDefinitiveInvoice2::class, parentColumns = ["_id"], childColumns = ["FK_CDI_INVOICE"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = LatestInvoicesInfo2::class, parentColumns = ["_id"], childColumns = ["FK_LATEST_INVOICE"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        ForeignKey(entity = TourItemActivity::class, parentColumns = ["_id"], childColumns = ["FK_TIAC"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = HotSalesInvoice2::class, parentColumns = ["_id"], childColumns = ["FK_HSI_INVOICE"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = ColdNonDefinitiveInvoice2::class, parentColumns = ["_id"], childColumns = ["FK_CNDI_INVOICE"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Customer2::class, parentColumns = ["_id"], childColumns = ["FK_CSMR"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Location2::class, parentColumns = ["_id"], childColumns = ["FK_LOCATION"]),
        ForeignKey(entity = UserCyvoTroInfo::class, parentColumns = ["_id"], childColumns = ["FK_USRSLOF_REGISTRANT"])
    ],
    indices = [
        Index("FK_LKP_STATUS"),
        Index("FK_CDI_INVOICE"),
        Index("FK_LATEST_INVOICE"),
        Index("FK_LKP_DEVICE_MOBILE_DATA_STATE"),
        Index("FK_TIAC"),
        Index("FK_HSI_INVOICE"),
        Index("FK_CNDI_INVOICE"),
        Index("FK_CSMR"),
        Index("FK_LOCATION"),
        Index("FK_USRSLOF_REGISTRANT")
    ]
)
/**
 * FK_COLLECTION_LIST_ITEM, FK_LKP_SENDING_STATUS and FK_CURRENCY carry no constraint or index, so
 * their values are not checked against any table. Every column except id is nullable, so a receipt
 * can exist with any subset of its links unset.
 */
class Receipt2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_CDI_INVOICE") var fkCdiInvoice: Long? = null,
    @ColumnInfo(name = "FK_LATEST_INVOICE") var fkLatestInvoice: Long? = null,
    @ColumnInfo(name = "FK_LKP_DEVICE_MOBILE_DATA_STATE") var fkLkpDeviceMobileDataState: Long? = null,
    @ColumnInfo(name = "FK_TIAC") var fkTiac: Long? = null,
    @ColumnInfo(name = "FK_HSI_INVOICE") var fkHsiInvoice: Long? = null,
    @ColumnInfo(name = "FK_CNDI_INVOICE") var fkCndiInvoice: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_COLLECTION_LIST_ITEM") var fkCollectionListItem: Long? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "FK_LKP_SENDING_STATUS") var fkLkpSendingStatus: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "FK_CURRENCY") var fkCurrency: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
