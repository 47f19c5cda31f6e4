/*
 * Links a GarlaToEntity row to a SurveyEntity in TBL_DM_SURVEY_RELATION_ENTITY_INF, with an Int
 * IS_FROM_SERVER flag.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting either side removes the link through CASCADE. No unique index spans the pair, so the
 * same link can be stored twice, for example once with IS_FROM_SERVER set and once without.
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
class SurveyRelationEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CUSTOMER_SURVEY") var fkCustomerSurvey: Long? = null,
    @ColumnInfo(name = "FK_ENTITY") var fkEntity: Long? = null,
    @ColumnInfo(name = "IS_FROM_SERVER") var isFromServer: Int? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_RELATION_ENTITY_INF"
    }
}
