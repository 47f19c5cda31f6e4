package app.db.entity

import androidx.room.Entity

/**
 * Has no keys or indexes, so duplicate rows are not prevented.
 */
@Entity(
    tableName = "TBL_DM_SURVEY_ENTITY"
)
class SurveyEntity {
}
