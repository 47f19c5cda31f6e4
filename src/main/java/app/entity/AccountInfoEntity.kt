package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.db.entity.Customer2

/**
 * Rows here are removed through the cascade (onDelete = ForeignKey.CASCADE) when their Customer2 parent is deleted.
 */
@Entity(
    tableName = "TBL_DM_ACCOUNT_INFO",
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("FK_CUSTOMER"),
    ]
)
/**
 * Every column except _id is nullable, so a row may be saved with any figure missing. A null
 * FK_CUSTOMER is also accepted, since SQLite skips the foreign-key check for a null child value.
 * Leaving id at 0 makes Room assign a new key on insert. Dates are plain Long columns, amounts are
 * Double, and IS_CUSTOMER_BLOCKED is an Int rather than a Boolean. Because this is a plain class
 * with var properties, it uses identity equality and has no generated copy or toString.
 */
class AccountInfoEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "BALANCE") var balance: Double? = null,
    @ColumnInfo(name = "FIRST_INVOICE_DATE") var firstInvoiceDate: Long? = null,
    @ColumnInfo(name = "FIRST_INVOICE_NET_PRICE") var firstInvoiceNetPrice: Double? = null,
    @ColumnInfo(name = "FIRST_INVOICE_NUMBER") var firstInvoiceNumber: String? = null,
    @ColumnInfo(name = "NUMBER_OF_CUSTOMER_UNRECEIVED_CHEQUES") var numberOfCustomerUnreceivedCheques: Int? = null,
    @ColumnInfo(name = "NUMBER_OF_RECEIVED_CHEQUES") var numberOfReceivedCheques: Int? = null,
    @ColumnInfo(name = "NUMBER_OF_REJECTED_CHEQUES") var numberOfRejectedCheques: Int? = null,
    @ColumnInfo(name = "NUMBER_OF_UNSETTLED_INVOICES") var numberOfUnsettledInvoices: Int? = null,
    @ColumnInfo(name = "ONCREDIT_BALANCE") var oncreditBalance: Double? = null,
    @ColumnInfo(name = "RECEIVED_CHEQUES_TOTAL_AMOUNT") var receivedChequesTotalAmount: Double? = null,
    @ColumnInfo(name = "REJECTED_CHEQUES_TOTAL_AMOUNT") var rejectedChequesTotalAmount: Double? = null,
    @ColumnInfo(name = "UNRECEIVED_CHEQUES_TOTAL_AMOUNT") var unreceivedChequesTotalAmount: Double? = null,
    @ColumnInfo(name = "UNSETTLED_INVOICES_TOTAL_AMOUNT") var unsettledInvoicesTotalAmount: Double? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "NUMBER_OF_UNSETTLED_INVOICES_PASSED_DUE_DATE") var numberOfUnsettledInvoicesPassedDueDate: Int? = null,
    @ColumnInfo(name = "UNSETTLED_INVOICES_TOTAL_AMOUNT_PASSED_DUE_DATE") var unsettledInvoicesTotalAmountPassedDueDate: Double? = null,
    @ColumnInfo(name = "ELAPSED_TIME_SINCE_FIRST_UNSETTLED_INVOICE") var elapsedTimeSinceFirstUnsettledInvoice: Int? = null,
    @ColumnInfo(name = "IS_CUSTOMER_BLOCKED") var isCustomerBlocked: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
