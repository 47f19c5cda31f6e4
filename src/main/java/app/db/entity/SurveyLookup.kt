/*
 * Maps survey lookup names to TBL_DM_SURVEY_LOOKUP, a flat table keyed by _id with no index on
 * SRV_PK, so lookups by server key scan it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

@Entity(tableName = SurveyLookup.TABLE_NAME)
class SurveyLookup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_LOOKUP"
    }
}
