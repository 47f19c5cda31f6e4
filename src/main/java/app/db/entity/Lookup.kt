package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "TBL_GN_LOOKUP", indices = [Index(value = ["TYPE", "CODE"], unique = true)])
data class Lookup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Int = 0,
    @ColumnInfo(name = "NAME") val name: String,
    @ColumnInfo(name = "CODE") val code: String,
    @ColumnInfo(name = "TYPE") val type: String,
    @ColumnInfo(name = "IS_DEFAULT", defaultValue = "0") val isDefault: Int = 0
)
