/*
 * Maps one invoice header row of TBL_DM_HOT_SALES_INVOICE to a Room entity. It holds a GUID,
 * foreign keys to the customer, address, tour activity, location and other reference tables, and
 * the price, amount and flag columns of the invoice. HotSalesInvoiceItem lines and HsiPolicyResult
 * rows point back here and are removed with it. Every column except the id is nullable, so a row
 * can be saved with any subset of its references set.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * GUID is unique, but SQLite treats NULLs as distinct, so any number of rows may have a null GUID
 * while two rows with the same text GUID are rejected. Each foreign-key column has its own index,
 * which lets cascades and parent deletes find referencing invoices without scanning the table.
 * Only FK_TIAC, FK_CSMR and FK_LOCATION cascade: deleting the TourItemActivity, Customer2 or
 * Location2 row deletes the invoice, and through the item and policy-result cascades everything
 * under it. The other twelve keys use the default NO_ACTION, so deleting, for example, an Address
 * or Lookup row still referenced here is refused.
 */
@Entity(
    tableName = "TBL_DM_HOT_SALES_INVOICE",
    indices = [
        Index(value = ["GUID"], unique = true),
        Index(value = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        Index(value = ["FK_MAIN_BROKER"]),
        Index(value = ["FK_TIAC"]),
        Index(value = ["FK_CSMR"]),
        Index(value = ["FK_ADRS"]),
        Index(value = ["FK_PAYAGR"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_SLTP"]),
        Index(value = ["FK_USRSLOF_REGISTRANT"]),
        Index(value = ["FK_CRNCY"]),
        Index(value = ["FK_LOCATION"]),
        Index(value = ["FK_LKP_PAYER_TYPE"]),
        Index(value = ["FK_SRV_ERR"]),
        Index(value = ["FK_SLACC_ACCOUNT"]),
        Index(value = ["FK_LKP_STATUS"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]
        ),
        ForeignKey(
            entity = MainBroker2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MAIN_BROKER"]
        ),
        ForeignKey(
            entity = TourItemActivity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TIAC"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Address::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ADRS"]
        ),
        ForeignKey(
            entity = PaymentAgreement2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PAYAGR"]
        ),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"]
        ),
        ForeignKey(
            entity = SalesType2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLTP"]
        ),
        ForeignKey(
            entity = UserCyvoTroInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF_REGISTRANT"]
        ),
        ForeignKey(
            entity = Currency2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CRNCY"]
        ),
        ForeignKey(
            entity = Location2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LOCATION"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_PAYER_TYPE"]
        ),
        ForeignKey(
            entity = ErrorMessage2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SRV_ERR"]
        ),
        ForeignKey(
            entity = SalesAccount2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLACC_ACCOUNT"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_STATUS"]
        )
    ]
)
/**
 * The id defaults to 0, which Room treats as unset on insert, so SQLite assigns the next row id. A
 * null foreign key is never checked against its parent table, so an invoice may exist without,
 * say, a customer. IS_SHARED, IS_PRINTED, IS_CALCULATED and HAS_SEEN_RECOMMENDED_ITEMS are flags
 * stored as nullable Int, so any check on them must handle null as well as the stored numbers.
 * SRV_PK is a separate, unconstrained column kept beside the local _id, and nothing here links the
 * two.
 */
class HotSalesInvoice2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_LKP_DEVICE_MOBILE_DATA_STATE") var fkLkpDeviceMobileDataState: Long? = null,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_TIAC") var fkTiac: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_ADRS") var fkAdrs: Long? = null,
    @ColumnInfo(name = "FK_PAYAGR") var fkPayagr: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_SLTP") var fkSltp: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_LKP_PAYER_TYPE") var fkLkpPayerType: Long? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "FK_SLACC_ACCOUNT") var fkSlaccAccount: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_CALCULATED") var isCalculated: Int? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD_STATUS") var settlementPeriodStatus: String? = null,
    @ColumnInfo(name = "HAS_SEEN_RECOMMENDED_ITEMS") var hasSeenRecommendedItems: Int? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null
)
