package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * Has no keys or indexes, so duplicate rows are not prevented.
 */
@Entity(
    tableName = "TBL_DM_SURVEY_ENTITY"
)
class SurveyEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0
)
