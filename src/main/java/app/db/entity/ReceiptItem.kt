/*
 * Room entity for one line of a Receipt2, recording numbers, bank and branch details, a due date
 * and an amount. A line is optionally tied to a ReturnInvoice2, a CustomerBankAccount and a Bank2,
 * and typed by a Lookup row.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Only FK_RECEIPT cascades, so deleting a receipt removes its items. A return invoice, bank
 * account, bank or Lookup row still referenced by an item cannot be deleted while foreign keys are
 * enforced.
 */
@Entity(
    tableName = "TBL_DM_RECEIPT_ITEM",
    foreignKeys = [
        ForeignKey(entity = ReturnInvoice2::class, parentColumns = ["_id"], childColumns = ["FK_RETURN_INVOICE"]),
        ForeignKey(entity = CustomerBankAccount::class, parentColumns = ["_id"], childColumns = ["FK_BANK_ACCOUNT"]),
        ForeignKey(entity = Receipt2::class, parentColumns = ["_id"], childColumns = ["FK_RECEIPT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_TYPE"]),
        ForeignKey(entity = Bank2::class, parentColumns = ["_id"], childColumns = ["FK_BANK"])],
    indices = [Index("FK_RETURN_INVOICE"), Index("FK_BANK_ACCOUNT"), Index("FK_RECEIPT"), Index("FK_LKP_TYPE"), Index("FK_BANK")]
)
/**
 * AMOUNT is text and DUE_DATE is a Long, while IS_GROUP_RECEIPT is an Int flag.
 * GROUP_OPERATION_IDENTIFIER has no index, so finding the items of one group scans the table.
 */
class ReceiptItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_RETURN_INVOICE") var fkReturnInvoice: Long? = null,
    @ColumnInfo(name = "FK_BANK_ACCOUNT") var fkBankAccount: Long? = null,
    @ColumnInfo(name = "FK_RECEIPT") var fkReceipt: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_BANK") var fkBank: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "ACCOUNT_NUMBER") var accountNumber: String? = null,
    @ColumnInfo(name = "AMOUNT") var amount: String? = null,
    @ColumnInfo(name = "BRANCH") var branch: String? = null,
    @ColumnInfo(name = "BRANCH_CODE") var branchCode: String? = null,
    @ColumnInfo(name = "DUE_DATE") var dueDate: Long? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "IS_GROUP_RECEIPT") var isGroupReceipt: Int? = null,
    @ColumnInfo(name = "GROUP_OPERATION_IDENTIFIER") var groupOperationIdentifier: String? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "SAYAD_NUMBER") var sayadNumber: String? = null
)
