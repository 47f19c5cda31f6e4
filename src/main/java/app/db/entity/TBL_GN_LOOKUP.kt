/*
 * Maps TBL_GN_LOOKUP, name and code pairs grouped by TYPE, each with a default flag.
 */
package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * TYPE and CODE are unique together, so a code may repeat across types but not within one type.
 */
@Entity(
    tableName = "TBL_GN_LOOKUP",
    indices = [
        Index(value = ["TYPE", "CODE"], unique = true)
    ]
)
/**
 * All four value fields are non-null, so Room makes them NOT NULL columns. _id is an Int, not a
 * Long as in the other entities.
 */
data class TBL_GN_LOOKUP(

    @PrimaryKey(autoGenerate = true)
    val _id: Int = 0,

    @ColumnInfo(name = "NAME")
    val NAME: String,

    @ColumnInfo(name = "CODE")
    val CODE: String,

    @ColumnInfo(name = "TYPE")
    val TYPE: String,

    @ColumnInfo(name = "IS_DEFAULT", defaultValue = "0")
    val IS_DEFAULT: Int
)
