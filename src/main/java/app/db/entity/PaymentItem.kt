/*
 * Maps TBL_DM_PAYMENT_ITEM: one line of a Payment2, with a type, an optional bank, a number, an
 * account, a branch, a due date and an amount.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting the Payment2 deletes its items. The Lookup and Bank2 links are NO_ACTION, so a type or
 * bank still in use cannot be deleted.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = Payment2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PAYMENT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Bank2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_BANK"],
            onDelete = ForeignKey.NO_ACTION
        ),
    ],
    indices = [
        Index(value = ["FK_PAYMENT"]),
        Index(value = ["FK_LKP_TYPE"]),
        Index(value = ["FK_BANK"]),
    ],
    tableName = "TBL_DM_PAYMENT_ITEM"
)
/**
 * AMOUNT is a String stored as text, so SQL comparisons and ORDER BY treat it as text: "100" sorts
 * before "20". DUE_DATE is a Long?, and this class fixes no unit for it.
 */
class PaymentItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PAYMENT") var fkPayment: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_BANK") var fkBank: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "ACCOUNT_NUMBER") var accountNumber: String? = null,
    @ColumnInfo(name = "AMOUNT") var amount: String? = null,
    @ColumnInfo(name = "BRANCH") var branch: String? = null,
    @ColumnInfo(name = "BRANCH_CODE") var branchCode: String? = null,
    @ColumnInfo(name = "DUE_DATE") var dueDate: Long? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
