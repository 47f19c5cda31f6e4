/*
 * Lists, in TBL_DM_SURVEY_INSTANCE_ENTITIES, the SurveyEntity rows a SurveyInstance covers, with
 * Int IS_DYNAMIC and IS_DONE flags.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both keys CASCADE, so deleting the instance or the entity drops the row and, through the CASCADE
 * on SurveyFieldValues, every value recorded against it. No unique index spans the pair, so one
 * entity can be listed twice for an instance.
 */
@Entity(
    tableName = SurveyInstanceEntities.TABLE_NAME,
    indices = [
        Index("FK_SURVEY_INST"),
        Index("FK_ENTITY")
    ],
    foreignKeys = [
        ForeignKey(
            entity = SurveyInstance::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SURVEY_INST"],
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
class SurveyInstanceEntities(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SURVEY_INST") var fkSurveyInst: Long? = null,
    @ColumnInfo(name = "FK_ENTITY") var fkEntity: Long? = null,
    @ColumnInfo(name = "IS_DYNAMIC") var isDynamic: Int? = null,
    @ColumnInfo(name = "IS_DONE") var isDone: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_INSTANCE_ENTITIES"
    }
}
