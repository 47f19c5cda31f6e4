/*
 * Declares the Room table TBL_DM_COLD_DEFINITIVE_INVOICE. Each row links to a tour item, customer,
 * sales account, address, currency, plant, registrant and several Lookup rows, and carries totals,
 * dates, flags and coordinates. Only the TourItem link cascades: deleting a tour item deletes its
 * invoices. Every other declared parent cannot be deleted while an invoice references it. The
 * unique GUID index lets at most one row hold a given non-null GUID, so a GUID can identify a row
 * independently of the local _id.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Each of the sixteen declared foreign key columns has a matching index, and GUID has a unique
 * one. FK_LOCATION, FK_STORE and FK_SRV_ERR are stored with no foreign key or index, so SQLite
 * accepts any value in them. Four references go to Lookup: device mobile data state, payer type,
 * status and provider. Because all of them use Lookup._id, SQLite only checks that the id exists
 * in Lookup, not that it belongs to the intended kind of entry.
 */
@Entity(
    tableName = "TBL_DM_COLD_DEFINITIVE_INVOICE",
    indices = [
        Index(value = ["GUID"], unique = true),
        Index(value = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        Index(value = ["FK_MAIN_BROKER"]),
        Index(value = ["FK_TOUR_ITEM"]),
        Index(value = ["FK_DIST_ASSIGNMENT"]),
        Index(value = ["FK_SLACC_ACCOUNT"]),
        Index(value = ["FK_CSMR"]),
        Index(value = ["FK_PAYAGR"]),
        Index(value = ["FK_ADRS"]),
        Index(value = ["FK_CRNCY"]),
        Index(value = ["FK_SLTP"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_LKP_PAYER_TYPE"]),
        Index(value = ["FK_LKP_STATUS"]),
        Index(value = ["FK_PLANT"]),
        Index(value = ["FK_USRSLOF_REGISTRANT"]),
        Index(value = ["FK_LKP_PROVIDER"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        ForeignKey(
            entity = MainBroker2::class, parentColumns = ["_id"], childColumns = ["FK_MAIN_BROKER"]),
        ForeignKey(
            entity = TourItem::class, parentColumns = ["_id"], childColumns = ["FK_TOUR_ITEM"],
            onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = DistributionAssignment2::class, parentColumns = ["_id"],
            childColumns = ["FK_DIST_ASSIGNMENT"]),
        ForeignKey(
            entity = SalesAccount2::class, parentColumns = ["_id"], childColumns = ["FK_SLACC_ACCOUNT"]),
        ForeignKey(
            entity = Customer2::class, parentColumns = ["_id"], childColumns = ["FK_CSMR"]),
        ForeignKey(
            entity = PaymentAgreement2::class, parentColumns = ["_id"], childColumns = ["FK_PAYAGR"]),
        ForeignKey(
            entity = Address::class, parentColumns = ["_id"], childColumns = ["FK_ADRS"]),
        ForeignKey(
            entity = Currency2::class, parentColumns = ["_id"], childColumns = ["FK_CRNCY"]),
        ForeignKey(
            entity = SalesType2::class, parentColumns = ["_id"], childColumns = ["FK_SLTP"]),
        ForeignKey(
            entity = SalesArea2::class, parentColumns = ["_id"], childColumns = ["FK_SLAR"]),
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_PAYER_TYPE"]),
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_STATUS"]),
        ForeignKey(
            entity = Plants::class, parentColumns = ["_id"], childColumns = ["FK_PLANT"]),
        ForeignKey(
            entity = UserCyvoTroInfo::class, parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF_REGISTRANT"]),
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_PROVIDER"])
    ]
)
/**
 * PRICE, NET_PRICE, ADDITION_AMOUNT and REDUCTION_AMOUNT are separate REAL columns, and the schema
 * does not keep NET_PRICE in any relation to the others. Code that derives one of them must write
 * all four. As Doubles they carry binary rounding: 0.1 + 0.2 reads back as 0.30000000000000004.
 * SELLER_EMPLOYEE_SRV_PK is text, while SRV_PK is a Long. IS_CALCULATED, IS_PRINTED and IS_SHARED
 * are Int flags with no schema default. This is a plain class, not a data class, so two instances
 * with identical columns are not equal and hash by identity.
 */
class ColdDefinitiveInvoice2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_LKP_DEVICE_MOBILE_DATA_STATE") var fkLkpDeviceMobileDataState: Long? = null,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_TOUR_ITEM") var fkTourItem: Long? = null,
    @ColumnInfo(name = "FK_DIST_ASSIGNMENT") var fkDistAssignment: Long? = null,
    @ColumnInfo(name = "FK_SLACC_ACCOUNT") var fkSlaccAccount: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_PAYAGR") var fkPayagr: Long? = null,
    @ColumnInfo(name = "FK_ADRS") var fkAdrs: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "FK_SLTP") var fkSltp: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_LKP_PAYER_TYPE") var fkLkpPayerType: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_LKP_PROVIDER") var fkLkpProvider: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "SELLER_EMPLOYEE_SRV_PK") var sellerEmployeeSrvPk: String? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null,
    @ColumnInfo(name = "IS_CALCULATED") var isCalculated: Int? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "DATE") var date: Long? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "LATITUDE") var latitude: Double? = null,
    @ColumnInfo(name = "LONGITUDE") var longitude: Double? = null,
    @ColumnInfo(name = "SALES_EMPLOYEE_NAME") var salesEmployeeName: String? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD_STATUS") var settlementPeriodStatus: Int? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null
)
