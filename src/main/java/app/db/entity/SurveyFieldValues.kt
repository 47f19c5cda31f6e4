/*
 * Stores survey answers in TBL_DM_SURVEY_FIELD_VALUES as byte arrays. Each answer belongs to a
 * SurveyInstanceEntities row and a SurveyFieldSpec, with an optional measurement unit.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * All three keys CASCADE, so a value is removed with its instance entity, its field spec or its
 * unit. Deleting a SurveyInstance reaches these rows through SurveyInstanceEntities. No unique
 * index spans instance entity and field, so a field can be answered more than once.
 */
@Entity(
    tableName = SurveyFieldValues.TABLE_NAME,
    indices = [
        Index("FK_SURVEY_INST_ENTITY"),
        Index("FK_FIELD_SPEC"),
        Index("FK_MEUN")
    ],
    foreignKeys = [
        ForeignKey(
            entity = SurveyInstanceEntities::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SURVEY_INST_ENTITY"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SurveyFieldSpec::class,
            parentColumns = ["_id"],
            childColumns = ["FK_FIELD_SPEC"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MEUN"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class SurveyFieldValues(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SURVEY_INST_ENTITY") var fkSurveyInstEntity: Long? = null,
    @ColumnInfo(name = "FK_FIELD_SPEC") var fkFieldSpec: Long? = null,
    @ColumnInfo(name = "FK_MEUN") var fkMeun: Long? = null,
    @ColumnInfo(name = "FIELD_VALUE") var fieldValue: ByteArray? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_FIELD_VALUES"
    }
}
