package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * Deleting a field spec cascades into field values and relation rows that reference it.
 */
@Entity(
    tableName = SurveyFieldSpec.TABLE_NAME
)
class SurveyFieldSpec(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_FIELD_SPEC"
    }
}
