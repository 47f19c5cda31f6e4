package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Link rows vanish with either the customer survey or the survey entity. No uniqueness constraint
 * prevents duplicate pairs.
 */
@Entity(
    tableName = SurveyRelationEntity.TABLE_NAME,
    indices = [
        Index("FK_CUSTOMER_SURVEY"),
        Index("FK_ENTITY")
    ],
    foreignKeys = [
        ForeignKey(
            entity = GarlaToEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER_SURVEY"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SurveyEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ENTITY"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class SurveyRelationEntity {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_RELATION_ENTITY_INF"
    }
}
