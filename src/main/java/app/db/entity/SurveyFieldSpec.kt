package app.db.entity

import androidx.room.Entity

/**
 * Deleting a field spec cascades into field values and relation rows that reference it.
 */
@Entity(
    tableName = SurveyFieldSpec.TABLE_NAME
)
class SurveyFieldSpec {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_FIELD_SPEC"
    }
}
