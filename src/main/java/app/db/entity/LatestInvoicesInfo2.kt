/*
 * Maps the header of a previously issued invoice for a customer, identified by a unique SRV_PK. It
 * holds price, amount, payment and settlement columns, and keeps the names and server keys of the
 * employee and main broker as plain text. Its InvoicesItem lines point here and are deleted with
 * it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * SRV_PK is unique, so storing a second header with the same value is rejected, while rows with a
 * null SRV_PK never clash with one another. Only FK_CUSTOMER cascades: deleting the Customer2 row
 * removes its headers and, through InvoicesItem, their lines. The SalesType2, Lookup,
 * SalesAccount2, SalesArea2 and Address keys keep those parent rows from being deleted while they
 * are referenced.
 */
@Entity(
    tableName = "TBL_DM_LATEST_INVOICES_INFO",
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["FK_SLTP"]),
        Index(value = ["FK_LKP_PAYER_TYPE"]),
        Index(value = ["FK_SLACC_ACCOUNT"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_ADRS"]),
        Index(value = ["FK_CUSTOMER"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = SalesType2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLTP"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_PAYER_TYPE"]
        ),
        ForeignKey(
            entity = SalesAccount2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLACC_ACCOUNT"]
        ),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"]
        ),
        ForeignKey(
            entity = Address::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ADRS"]
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * FK_LKP_STATE has no constraint or index, so it is not checked. SETTLED_AMOUNT and
 * RECEIVABLE_AMOUNT are text while PRICE and NET_PRICE are Double, so arithmetic on the text
 * columns in SQL relies on SQLite's text-to-number conversion. CREATE_ORDER_DATE is likewise text,
 * while SETTLEMENT_DATE and CHANGE_DATE are Long.
 */
class LatestInvoicesInfo2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_SLTP") var fkSltp: Long? = null,
    @ColumnInfo(name = "FK_LKP_PAYER_TYPE") var fkLkpPayerType: Long? = null,
    @ColumnInfo(name = "FK_SLACC_ACCOUNT") var fkSlaccAccount: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_ADRS") var fkAdrs: Long? = null,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "MODIFIED_NUMBER") var modifiedNumber: String? = null,
    @ColumnInfo(name = "CREATE_ORDER_DATE") var createOrderDate: String? = null,
    @ColumnInfo(name = "CURRENCY_ID") var currencyId: String? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "PAYMENT_AGREEMENT_ID") var paymentAgreementId: String? = null,
    @ColumnInfo(name = "PAYMENT_AGREEMENT_NAME") var paymentAgreementName: String? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "SETTLED_AMOUNT") var settledAmount: String? = null,
    @ColumnInfo(name = "RECEIVABLE_AMOUNT") var receivableAmount: String? = null,
    @ColumnInfo(name = "SETTLEMENT_DATE") var settlementDate: Long? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "IS_RETURN_INVOICE") var isReturnInvoice: Int? = null,
    @ColumnInfo(name = "ORDER_NUMBER") var orderNumber: String? = null,
    @ColumnInfo(name = "EMPLOYEE_SRV_PK") var employeeSrvPk: String? = null,
    @ColumnInfo(name = "EMPLOYEE_NAME") var employeeName: String? = null,
    @ColumnInfo(name = "MAIN_BROKER_SRV_PK") var mainBrokerSrvPk: String? = null,
    @ColumnInfo(name = "MAIN_BROKER_NAME") var mainBrokerName: String? = null,
    @ColumnInfo(name = "FK_LKP_STATE") var fkLkpState: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
