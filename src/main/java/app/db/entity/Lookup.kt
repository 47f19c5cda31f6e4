package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A typed code list row: text is the shown name (NAME), value the code (CODE) within its TYPE.
 */
@Entity(tableName = "TBL_GN_LOOKUP", indices = [Index(value = ["TYPE", "CODE"], unique = true)])
data class Lookup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Int = 0,
    @ColumnInfo(name = "NAME") val text: String,
    @ColumnInfo(name = "CODE") val value: String,
    @ColumnInfo(name = "TYPE") val type: String,
    @ColumnInfo(name = "SORT_ORDER", defaultValue = "0") val sortOrder: Int = 0,
    @ColumnInfo(name = "IS_DEFAULT", defaultValue = "0") val isDefault: Int = 0
) {
    /** The shown name (text), as the translation resync reads it. */
    val name: String get() = text

    /** The code (value), as the translation resync reads it. */
    val code: String get() = value

    /** This row with another shown name. */
    fun copy(name: String): Lookup = copy(text = name)
}
