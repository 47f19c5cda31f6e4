/*
 * Room table TBL_DM_PAYER_TYPE with code, name and creation date. It declares no indices, so
 * neither CODE nor NAME is kept unique.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

@Entity(tableName = "TBL_DM_PAYER_TYPE")
class PayerType2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
