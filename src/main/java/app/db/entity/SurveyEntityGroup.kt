package app.db.entity

import androidx.room.Entity

/**
 * No indices or foreign keys are declared here, yet other tables cascade from this one.
 */
@Entity(tableName = SurveyEntityGroup.TABLE_NAME)
class SurveyEntityGroup {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_ENTITY_GROUP"
    }
}
