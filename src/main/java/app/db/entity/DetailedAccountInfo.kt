/*
 * Room entity storing account rows under an AccountInfoEntity referenced by FK_ACCOUNT_INFO.
 * Deleting that parent deletes its rows, and the FK_ACCOUNT_INFO index keeps that cascade and
 * per-parent queries from scanning the table. Balances are nullable Doubles and dates are nullable
 * Longs.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.AccountInfoEntity

@Entity(
    tableName = "TBL_DM_DETAILED_ACCOUNT_INFO",
    indices = [
        Index(
            value = ["FK_ACCOUNT_INFO"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = AccountInfoEntity::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_ACCOUNT_INFO"),
            onDelete = ForeignKey.CASCADE
        ),
    ]
)
/**
 * No column is unique, so one parent can hold any number of rows, including rows with the same
 * ACCOUNT_NUMBER.
 */
class DetailedAccountInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_ACCOUNT_INFO") var fkAccountInfo: Long? = null,
    @ColumnInfo(name = "ACCOUNT_NUMBER") var accountNumber: String? = null,
    @ColumnInfo(name = "ACCOUNT_TITLE") var accountTitle: String? = null,
    @ColumnInfo(name = "ONCREDIT_BALANCE") var oncreditBalance: Double? = null,
    @ColumnInfo(name = "BALANCE") var balance: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
