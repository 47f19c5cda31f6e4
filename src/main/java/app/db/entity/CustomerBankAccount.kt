/*
 * Maps customer bank accounts to TBL_DM_CUSTOMER_BANK_ACCOUNT. Each account is tied to one Bank2
 * row and one Customer2 row.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both foreign keys CASCADE, so deleting either the bank or the customer deletes the account,
 * while an account whose FK_BANK or FK_CSMR is null survives such deletes. SRV_PK is unique among
 * non-null values, so a second account carrying server key 7 is rejected or replaces the first,
 * according to the insert's conflict strategy.
 */
@Entity(
    tableName = CustomerBankAccount.TABLE_NAME,
    indices = [
        Index("FK_BANK"),
        Index("FK_CSMR"),
        Index("SRV_PK", unique = true)
    ],
    foreignKeys = [
        ForeignKey(
            entity = Bank2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_BANK"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * An id of 0 makes Room leave the key for SQLite to assign on insert.
 */
class CustomerBankAccount(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_BANK") var fkBank: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "ACCOUNT_NUMBER") var accountNumber: String? = null,
    @ColumnInfo(name = "BRANCH_NAME") var branchName: String? = null,
    @ColumnInfo(name = "BRANCH_CODE") var branchCode: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER_BANK_ACCOUNT"
    }
}
