/*
 * Maps product lists to TBL_DM_PRODUCT_LIST. CustomerProductList and PrdtProductList reference it
 * with CASCADE, so deleting a list removes its customer links and product entries.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * With no index, searching by SRV_PK or CODE scans the table.
 */
@Entity(
    tableName = ProductList.TABLE_NAME
)
class ProductList(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_LIST"
    }
}
