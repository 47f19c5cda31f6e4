package app.db.entity

import androidx.room.Entity

/**
 * No indices or keys are declared for this table.
 */
@Entity(tableName = SurveyLookup.TABLE_NAME)
class SurveyLookup {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_LOOKUP"
    }
}
