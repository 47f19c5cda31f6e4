/*
 * Maps TBL_DM_PRDT_PRODUCT_GROUP: the membership of a Product2 in a ProductGroup, with its own
 * server key, name, code and priority.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting either the group or the product deletes the membership row.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = ProductGroup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_GROUP"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"],
            onDelete = ForeignKey.CASCADE
        ),
    ],
    indices = [
        Index(value = ["FK_PRODUCT_GROUP"]),
        Index(value = ["FK_PRODUCT"]),
    ],
    tableName = "TBL_DM_PRDT_PRODUCT_GROUP"
)
/**
 * Only single-column indices exist, so the same product and group pair may be stored more than
 * once. PRIORITY is a plain nullable integer, and this class sets no ordering rule for it.
 */
class PrdtProductGroup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT_GROUP") var fkProductGroup: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
