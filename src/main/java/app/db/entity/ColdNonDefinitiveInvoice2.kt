/*
 * Maps TBL_DM_COLD_NON_DEFINITIVE_INVOICE, an invoice header. It ties together the customer,
 * address, payment agreement, sales area and type, currency, plant, store, account and status, and
 * it adds totals, print, share and calculated flags and settlement data. Rows sit below a
 * SalesAssignment, a TellaTec2 row, a TourItemActivity or a Location2, and they are removed with
 * any of these. Its own children, ColdNonDefinitiveInvoiceItem and
 * ColdNonDefinitiveInvoicePolicyResult, cascade from it, so a single delete here clears the whole
 * invoice tree.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Nineteen foreign keys. Lookup is referenced three times, for the mobile-data state, the payer
 * type and the status, so each of those columns picks its own Lookup row. FK_SALES_ASSIGNMENT,
 * FK_ORDER_ASSIGNMENT, FK_TIAC and FK_LOCATION cascade: deleting a TourItemActivity deletes each
 * invoice with that FK_TIAC, then their items and policy results. The rest are NO_ACTION, so
 * deleting a referenced Customer2, Store or PaymentAgreement2 fails. This also stops cascades that
 * start elsewhere: deleting a Plants row cascades to its Store rows, and a store still named in
 * FK_STORE here makes that whole delete fail.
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
            entity = MainBroker2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MAIN_BROKER"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesAssignment::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SALES_ASSIGNMENT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = TellaTec2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ORDER_ASSIGNMENT"],
            onDelete = ForeignKey.CASCADE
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
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Address::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ADRS"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = PaymentAgreement2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PAYAGR"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesType2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLTP"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = UserCyvoTroInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF_REGISTRANT"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Currency2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CRNCY"],
            onDelete = ForeignKey.NO_ACTION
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
            childColumns = ["FK_LKP_PAYER_TYPE"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = ErrorMessage2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SRV_ERR"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Plants::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PLANT"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Store::class,
            parentColumns = ["_id"],
            childColumns = ["FK_STORE"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesAccount2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLACC_ACCOUNT"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_STATUS"],
            onDelete = ForeignKey.NO_ACTION
        ),
    ],
    indices = [
        Index(value = ["GUID"], unique = true),
        Index(value = ["FK_SALES_ASSIGNMENT"], unique = true),
        Index(value = ["FK_ORDER_ASSIGNMENT"], unique = true),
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
        Index(value = ["FK_PLANT"]),
        Index(value = ["FK_STORE"]),
        Index(value = ["FK_SLACC_ACCOUNT"]),
        Index(value = ["FK_LKP_STATUS"]),
    ],
    tableName = "TBL_DM_COLD_NON_DEFINITIVE_INVOICE"
)
/**
 * GUID, FK_SALES_ASSIGNMENT and FK_ORDER_ASSIGNMENT carry unique indices, so there is at most one
 * invoice per GUID, per SalesAssignment and per TellaTec2 row. For example, inserting a second row
 * with FK_SALES_ASSIGNMENT 12 while one already holds 12 fails. SQLite lets unique columns repeat
 * NULL, so any number of invoices may leave all three empty. PRICE, NET_PRICE, ADDITION_AMOUNT and
 * REDUCTION_AMOUNT are stored independently, and no column is computed from another in this class.
 * IS_PRINTED, IS_SHARED and IS_CALCULATED accept any integer or NULL. The date columns are Long?,
 * and this class fixes no unit for them.
 */
class ColdNonDefinitiveInvoice2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_SALES_ASSIGNMENT") var fkSalesAssignment: Long? = null,
    @ColumnInfo(name = "FK_ORDER_ASSIGNMENT") var fkOrderAssignment: Long? = null,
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
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "FK_SLACC_ACCOUNT") var fkSlaccAccount: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "SALES_EMPLOYEE_NAME") var salesEmployeeName: String? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "IS_CALCULATED") var isCalculated: Int? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD_STATUS") var settlementPeriodStatus: String? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null
)
