/*
 * Defines the Room table TBL_DM_ACCOUNT_RECEIPT_ITEM. Each row hangs off an AccountInfoEntity row
 * and points at two Lookup rows and one Bank2 row. Deleting the account info row deletes its
 * items. A Lookup or Bank2 row cannot be deleted while an item still points at it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.AccountInfoEntity

/**
 * Room turns on SQLite foreign key enforcement when it opens a database that declares foreign
 * keys, so a non-null FK value with no parent row fails on insert. A null FK value is never
 * checked, so an item may exist without a bank or a type. Each FK column has its own index, so the
 * lookups SQLite runs when a parent row is deleted do not scan this table.
 */
@Entity(
    tableName = "TBL_DM_ACCOUNT_RECEIPT_ITEM",
    indices = [
        Index(value = ["FK_ACCOUNT_INFO"]),
        Index(value = ["FK_LKP_TYPE"]),
        Index(value = ["FK_LKP_RCV_TYPE"]),
        Index(value = ["FK_BANK"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = AccountInfoEntity::class, parentColumns = ["_id"],
            childColumns = ["FK_ACCOUNT_INFO"], onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_TYPE"]),
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_RCV_TYPE"]),
        ForeignKey(
            entity = Bank2::class, parentColumns = ["_id"], childColumns = ["FK_BANK"])
    ]
)
/**
 * AMOUNT is stored as text, so sorting on it in SQL is textual: "100" sorts before "9" unless the
 * query casts it. DUE_DATE, CREATE_DATE and CHANGE_DATE are stored as Long values.
 */
class AccountReceiptItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_ACCOUNT_INFO") var fkAccountInfo: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_LKP_RCV_TYPE") var fkLkpRcvType: Long? = null,
    @ColumnInfo(name = "FK_BANK") var fkBank: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "ACCOUNT_NUMBER") var accountNumber: String? = null,
    @ColumnInfo(name = "AMOUNT") var amount: String? = null,
    @ColumnInfo(name = "BRANCH") var branch: String? = null,
    @ColumnInfo(name = "DUE_DATE") var dueDate: Long? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "SAYAD_NUMBER") var sayadNumber: String? = null
)
