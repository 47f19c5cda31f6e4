/*
 * Room table holding only a generated id and a CREATE_DATE value per row, with no links to other
 * tables.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

@Entity(
    tableName = "TBL_DM_ERROR_MESSAGE"
)
class ErrorMessage2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
